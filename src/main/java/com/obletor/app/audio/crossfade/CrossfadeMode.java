package com.obletor.app.audio.crossfade;

/**
 * Specifies the crossfade mode for a track head or tail portion.
 *
 */
public enum CrossfadeMode {

    /**
     * Crossfades at the loop boundaries without offsetting them by the head or tail lengths.
     */
    LOOP_MIX,

    /**
     * Offsets the loop crossfade by both the head and tail lengths.
     */
    LOOP_REPLACE,

    /**
     * Offsets the loop crossfade by the head length on entry and by the tail length on exit.
     */
    TRANSITION
}
