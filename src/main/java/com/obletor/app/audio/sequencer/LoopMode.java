package com.obletor.app.audio.sequencer;

/**
 * Indicates how loops are treated.
 */
public enum LoopMode
{
	INNER_LOOP,
	OUTER_LOOP
}
