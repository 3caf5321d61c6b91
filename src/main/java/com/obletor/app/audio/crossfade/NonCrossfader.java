package com.obletor.app.audio.crossfade;

/**
 * Crossfader that always returns the full level.
 *
 */
public class NonCrossfader implements TrackPartCrossfader {

    @Override
    public float getLevel(int position, boolean enteringLoop, boolean exitingLoop) {
        // Position and loop flags are ignored, so samples always pass at unity level.
        return 1.0f;
    }
}
