/*
 * Stand-in for the maker's native MIDI binding type MidiEventType, which is not available.
 */
package com.audiozirrus.javacpp.media.midi;

public enum MidiEventType {
    NOTE_ON,
    NOTE_OFF
}
