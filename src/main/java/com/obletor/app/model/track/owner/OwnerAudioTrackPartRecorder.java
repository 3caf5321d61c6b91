/*
 * Holds the recording state for one audio track part: a channel count, a maximum record length,
 * the record buffers, and an optional waveform visualizer linked to an optional display. A
 * visualizer is built only when both buffers and a display are present. So setRecordBuffers and
 * setTakeDisplayInterface may be called in either order, and whichever comes second creates it.
 * Drawing is posted to the JavaFX thread through JavaFxRunner.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.wave.AudioTakeDisplayInterface;
import com.obletor.app.ui.view.wave.AudioTakeVisualizer;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;
import com.obletor.core.util.OptionalAtomicReference;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class OwnerAudioTrackPartRecorder {

    /**
     * Starts at 0 and is exposed as a property so callers can bind to it or set it.
     */
    private final IntegerProperty maxRecordLength = new SimpleIntegerProperty(0);

    private final IntegerProperty numberOfChannels = new SimpleIntegerProperty(0);

    /**
     * Null until setRecordBuffers is called. getRecordBuffers returns this same array reference.
     */
    private RecordBuffer[] recordBuffers;

    private OptionalAtomicReference<AudioTakeVisualizer> recordVisualizer = OptionalAtomicReference.empty();
    private OptionalAtomicReference<AudioTakeDisplayInterface> takeDisplayInterface = OptionalAtomicReference.empty();

    private final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public OwnerAudioTrackPartRecorder(
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            JavaFxRunner javaFxRunner) {
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.javaFxRunner = javaFxRunner;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels.set(numberOfChannels);
    }

    public IntegerProperty maxRecordLength() {
        return maxRecordLength;
    }

    public RecordBuffer[] getRecordBuffers() {
        return recordBuffers;
    }

    public OptionalAtomicReference<AudioTakeVisualizer> getRecordVisualizer() {
        return recordVisualizer;
    }

    /**
     * Replaces any earlier display. If buffers already exist, it builds a new visualizer for them.
     * If the buffers are still null, the previous visualizer reference is kept.
     */
    public void setTakeDisplayInterface(AudioTakeDisplayInterface takeDisplayInterface) {
        this.takeDisplayInterface = OptionalAtomicReference.of(takeDisplayInterface);
        allocateNewVisualizer(recordBuffers);
    }

    /**
     * Drops both references, so later setRecordBuffers calls create no visualizer until a display
     * is set again.
     */
    public void clearTakeDisplayInterface() {
        this.takeDisplayInterface = OptionalAtomicReference.empty();
        this.recordVisualizer = OptionalAtomicReference.empty();
    }

    /**
     * Does nothing when no visualizer exists.
     */
    public void resetDisplay() {
        recordVisualizer.ifPresent(AudioTakeVisualizer::clearDisplay);
    }

    /**
     * Passing null keeps the current visualizer, because allocation skips null buffers.
     */
    public void setRecordBuffers(RecordBuffer[] recordBuffers) {
        this.recordBuffers = recordBuffers;
        allocateNewVisualizer(recordBuffers);
    }

    private void allocateNewVisualizer(RecordBuffer[] recordBuffers) {

        takeDisplayInterface.ifPresent(d -> allocateVisualizerForDisplay(recordBuffers, d));
    }

    /**
     * The new visualizer is stored before displayTake is queued, so getRecordVisualizer already
     * returns it before the JavaFX thread has drawn it. Each call makes a fresh visualizer instead
     * of reusing the previous one.
     */
    private void allocateVisualizerForDisplay(RecordBuffer[] recordBuffers, AudioTakeDisplayInterface d) {
        if (recordBuffers != null) {
            AudioTakeVisualizer audioTakeVisualizer = audioTakeVisualizerInjectory.createAudioTakeVisualizer(
                    d,
                    recordBuffers);
            this.recordVisualizer = OptionalAtomicReference.of(audioTakeVisualizer);
            javaFxRunner.runOnJfxThread(audioTakeVisualizer::displayTake);
        }
    }
}
