package com.obletor.app.audio.common;

public interface AudioProcessor {
    void processBuffers(float[] in, float[] out, boolean hasAudio);

    void updateLatencies(double inputMicros, double outputMicros, double bufferMicros);

    void updateLatencies(int inLatency, int outLatency);
}
