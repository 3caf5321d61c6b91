package com.obletor.app.audio.common;

/**
 * Click track source with its own level; samples are read one index at a time.
 */
public interface ClickOutputBuffer {
    /**
     * Retrieves the level for the click track.
     *
     * @return the level
     */
    int getLevel();

    /**
     * Sets the output level of the click track.
     *
     * @param level the level
     */
    void setLevel(int level);

    /**
     * @return true if there are samples to return
     */
    boolean hasAudio();

    /**
     * Get a single audio sample from the click buffer
     *
     * @param index the position in the buffer
     * @return the sample value
     */
    float getSample(int index);
}
