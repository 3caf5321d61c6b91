/*
 * Read-only sample view: indexed samples, the count available and the total capacity.
 */
package com.obletor.app.audio.buffer;

public interface VisualAudioBuffer {

    float getFloat(int samplePosition);

    int available();

    int capacity();
}
