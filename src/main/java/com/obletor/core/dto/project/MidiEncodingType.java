/*
 * Lists the MIDI encodings a take format can name; STANDARD is the only one.
 */
package com.obletor.core.dto.project;

public enum MidiEncodingType {
    STANDARD;
}
