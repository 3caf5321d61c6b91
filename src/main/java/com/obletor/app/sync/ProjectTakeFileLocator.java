/*
 * Holds two take file locators fixed at construction, one for audio takes and one for MIDI takes,
 * and hands each back unchanged through its own getter.
 */
package com.obletor.app.sync;

import com.obletor.app.model.take.TakeFileLocator;

public class ProjectTakeFileLocator {

    private final TakeFileLocator audioTakeLocator;
    private final TakeFileLocator midiTakeLocator;

    public ProjectTakeFileLocator(TakeFileLocator audioTakeLocator, TakeFileLocator midiTakeLocator) {
        this.audioTakeLocator = audioTakeLocator;
        this.midiTakeLocator = midiTakeLocator;
    }

    public TakeFileLocator getAudioTakeFileLocator() {
        return audioTakeLocator;
    }

    public TakeFileLocator getMidiTakeFileLocator() {
        return midiTakeLocator;
    }
}
