/*
 * Builds two static label tables when the class loads, each a String array indexed by MIDI note
 * number. pianoNames derives each label from the pitch class and the octave, while drumNames
 * places a given list of names from a fixed start note.
 */
package com.obletor.app.ui.view.midi;

import java.util.Arrays;

/**
 * Note labels, indexed by MIDI note number. Numbers outside a table's range have an empty label.
 */
public final class NoteNames {

    /**
     * Indexed by note number modulo 12; it is declared before PIANO_88 because static fields
     * initialize in order and pianoNames reads this array.
     */
    private static final String[] PITCH_CLASSES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private static final int FIRST_PIANO_KEY = 21;
    private static final int LAST_PIANO_KEY = 108;

    private static final int FIRST_DRUM_KEY = 35;

    /**
     * The 88 piano keys, A0 (note 21) to C8 (note 108).
     */
    public static final String[] PIANO_88 = pianoNames();

    /**
     * The 46 General MIDI percussion sounds, Acoustic Bass Drum (note 35) to Mute Triangle (note 80).
     */
    public static final String[] DRUMS_46 = drumNames(
            "Acoustic Bass Drum", "Bass Drum 1", "Side Stick", "Acoustic Snare", "Hand Clap",
            "Electric Snare", "Low Floor Tom", "Closed Hi-Hat", "High Floor Tom", "Pedal Hi-Hat",
            "Low Tom", "Open Hi-Hat", "Low-Mid Tom", "Hi-Mid Tom", "Crash Cymbal 1",
            "High Tom", "Ride Cymbal 1", "Chinese Cymbal", "Ride Bell", "Tambourine",
            "Splash Cymbal", "Cowbell", "Crash Cymbal 2", "Vibraslap", "Ride Cymbal 2",
            "Hi Bongo", "Low Bongo", "Mute Hi Conga", "Open Hi Conga", "Low Conga",
            "High Timbale", "Low Timbale", "High Agogo", "Low Agogo", "Cabasa",
            "Maracas", "Short Whistle", "Long Whistle", "Short Guiro", "Long Guiro",
            "Claves", "Hi Wood Block", "Low Wood Block", "Mute Cuica", "Open Cuica",
            "Mute Triangle");

    private NoteNames() {
    }

    private static String[] pianoNames() {
        // Length is 109, so indices 0 to 108 are valid and 0 to 20 keep the empty label.
        String[] names = new String[LAST_PIANO_KEY + 1];
        Arrays.fill(names, "");
        for (int key = FIRST_PIANO_KEY; key <= LAST_PIANO_KEY; key++) {
            // Octave is key / 12 - 1: note 21 gives 21 % 12 = 9, "A", and 1 - 1 = 0, so "A0"; note
            // 60 gives "C4".
            names[key] = PITCH_CLASSES[key % 12] + (key / 12 - 1);
        }
        return names;
    }

    private static String[] drumNames(String... drums) {
        // Length is 35 plus the name count, 81 for 46 names; drum i lands on note 35 + i, so
        // "Acoustic Snare" (i = 3) is at 38.
        String[] names = new String[FIRST_DRUM_KEY + drums.length];
        Arrays.fill(names, "");
        System.arraycopy(drums, 0, names, FIRST_DRUM_KEY, drums.length);
        return names;
    }
}
