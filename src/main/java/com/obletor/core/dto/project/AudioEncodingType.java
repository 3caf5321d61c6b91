/*
 * Lists the audio encodings a take format can name; RAW is the only one.
 */
package com.obletor.core.dto.project;

public enum AudioEncodingType {
    RAW;
}
