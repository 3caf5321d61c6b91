/*
 * Attenuator that keeps every position at the full gain of 1.
 */
package com.obletor.app.audio.sequencer;

public class NoFadeAttenuator implements CrossfadeAttenuator
{
	@Override
	public float getAttenuation(int position)
	{
		return 1;
	}
}
