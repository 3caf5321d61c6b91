package com.obletor.app.audio.crossfade;

/**
 * An implementation should calculate crossfade levels at the track part level.
 *
 */
public interface TrackPartCrossfader {

    /**
     * The position is a sample within the part; the flags select the entry or exit fade instead of
     * the loop fade.
     */
    float getLevel(int position, boolean enteringLoop, boolean exitingLoop);

}
