package com.obletor.app.audio.common;

public interface MidiOutputBuffer {

	/**
	 * This interface sets no scale or range for the level; implementations decide.
	 */
	public int getLevel();
	public void setLevel(int level);

	/**
	 * @return true if the buffer has sound to mix into the output bus, false otherwise.
	 * Some buffers have no sound and don't need to be mixed, if this returns false then
	 * getSample() will never be called.
	 */
	public boolean hasAudio();
	
	/**
	 * Get an audio sample, either by interpolating or from known values.
	 * @param position the sample position
	 * @param left the channel should be mixed into the left channel
	 * @param right the channel should be mixed into the right channel
	 * @return a float value representing the sum (negative and positive) of the sample values across the applicable channels
	 */
	public float getSample(int position, boolean left, boolean right);
	
}
