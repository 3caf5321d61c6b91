package com.obletor.app.audio.crossfade;

/**
 * An implementation should represent an audio buffer that has been adapted to a specific part.
 *
 */
public interface AudioBufferPartAdapter {

    /**
     * The index is a sample position within the part, not within the underlying buffer.
     */
    float getFloat(int index);
}
