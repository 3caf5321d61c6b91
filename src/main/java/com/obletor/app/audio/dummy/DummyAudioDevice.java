package com.obletor.app.audio.dummy;

import com.obletor.app.audio.common.AudioDevice;
import com.obletor.app.audio.common.AudioProcessor;

/**
 * Stands in for I/O capability when no driver devices are available.
 *
 */
public class DummyAudioDevice implements AudioDevice {

    @Override
    public void setProcessor(AudioProcessor audioProcessor) {
        // Ignore
    }

    @Override
    public void start() {
        // Ignore
    }

    @Override
    public void stop() {
        // Ignore
    }

    @Override
    public int getInputCount() {
        // The counts are fixed at two. start, stop and setProcessor have no effect, so no
        // processor is ever run.
        return 2;
    }

    @Override
    public int getOutputCount() {
        return 2;
    }

}
