/*
 * Linear fade-out: the gain is 1 before the stop position, falls over CROSSOVER_LENGTH samples,
 * then stays at 0.
 */
package com.obletor.app.audio.sequencer;

public class FadeOutAttenuator implements CrossfadeAttenuator
{
	private final int startPosition;


	public FadeOutAttenuator(int stopPosition)
	{
		this.startPosition = stopPosition;
	}

	@Override
	public float getAttenuation(int position)
	{
		if (position < startPosition)
		{
			return 1f;
		}
		else if (position < startPosition + CROSSOVER_LENGTH)
		{
			// For example, with start 1000 and position 1032: (128 - 32) / 128 = 0.75.
			return (CROSSOVER_LENGTH - position + startPosition) / FADE_FACTOR;
		}

		return 0f;
	}


	/**
	 * Stays true after the fade has reached 0.
	 */
	public boolean isFadingOut(int position)
	{
		if (position >= startPosition)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
