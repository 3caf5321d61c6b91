/*
 * Maps a sample position to a gain; the fades ramp over 128 samples.
 */
package com.obletor.app.audio.sequencer;

public interface CrossfadeAttenuator
{
	float FADE_FACTOR = 128f;
	int CROSSOVER_LENGTH = 128;


	float getAttenuation(int position);
}
