/*
 * Empty abstract base type for track part controllers, declaring no members.
 */
package com.obletor.app.ui.controller.tracks;

public abstract class TrackPartController {
}
