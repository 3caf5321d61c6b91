/*
 * Linear fade-in: the gain is 0 before startPosition, rises over CROSSOVER_LENGTH samples, then
 * stays at 1.
 */
package com.obletor.app.audio.sequencer;

public class FadeInAttenuator implements CrossfadeAttenuator
{
	private final int startPosition;
	private final int fadeInEnd;


	public FadeInAttenuator(int startPosition)
	{
		this.startPosition = startPosition;
		this.fadeInEnd = startPosition + CROSSOVER_LENGTH;
	}


	@Override
	public float getAttenuation(int position)
	{
		if (position < startPosition)
		{
			return 0;
		}
		else
		if (position < fadeInEnd)
		{
			// For example, with start 1000 and position 1064: 64 / 128 = 0.5.
			return (position - startPosition) / FADE_FACTOR;
		}

		return 1;
	}


	/**
	 * Also true before startPosition.
	 */
	public boolean isFadingIn(int position)
	{
		return position < fadeInEnd;
	}
}
