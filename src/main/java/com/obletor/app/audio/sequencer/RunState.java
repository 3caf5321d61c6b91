/*
 * Holds the transport state as three JavaFX boolean properties, where playing and recording
 * exclude each other and running is derived from them, so observers can bind to any of the three.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Singleton;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

@Singleton
public class RunState {

    private final BooleanProperty running;
    private final BooleanProperty playing;
    private final BooleanProperty recording;

    public RunState() {
        running = new SimpleBooleanProperty(false);
        playing = new SimpleBooleanProperty(false);
        recording = new SimpleBooleanProperty(false);
        // running follows playing or recording and must not be set directly, since a JavaFX bound
        // property rejects set.
        running.bind(playing.or(recording));
        // Each listener clears the other flag, so record() while playing leaves only recording
        // true.
        playing.addListener((observable, oldValue, newValue) -> { if (newValue) { recording.set(false); }});
        recording.addListener((observable, oldValue, newValue) -> { if (newValue) { playing.set(false); }});
    }

    public void play() {
        playing.set(true);
    }

    public void record() {
        recording.set(true);
    }

    public void stop() {
        recording.set(false);
        playing.set(false);
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public boolean isRecording() {
        return recording.get();
    }

    public boolean isStopped() {
        return !running.get();
    }

    public BooleanProperty running() {
        return running;
    }

    public BooleanProperty playing() {
        return playing;
    }

    public BooleanProperty recording() {
        return recording;
    }
}
