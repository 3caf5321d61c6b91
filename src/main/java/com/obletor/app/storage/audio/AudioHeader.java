/*
 * Declares an empty class that has no fields or methods.
 */
package com.obletor.app.storage.audio;

public class AudioHeader {
}
