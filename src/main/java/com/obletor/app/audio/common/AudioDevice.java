/*
 * Contract for a device that runs an AudioProcessor between start and stop and reports its input
 * and output counts.
 */
package com.obletor.app.audio.common;

public interface AudioDevice {
    void setProcessor(AudioProcessor processor);
    void start();
    void stop();
    int getInputCount();
    int getOutputCount();
}
