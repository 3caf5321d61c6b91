/*
 * Records the wall-clock milliseconds between successive markEvent calls, keeping their total,
 * their count and the largest gap for the average and maximum queries.
 */
package com.obletor.app.audio.portaudio.util;

/**
 * Timing utility for measuring duration of periodic callbacks.
 */
public class TimingStats
{
	private double totalTime = 0;
	private long lastTime = -1;
	private long maxTime = 0;
	private int count;

	public void markEvent()
	{
		long time = System.currentTimeMillis();
		// The first call only sets lastTime, so N calls yield N-1 intervals.
		if (lastTime > 0) {
			long elapsedTime = time - lastTime;
			totalTime += elapsedTime;
			if (elapsedTime > maxTime) {
				maxTime = elapsedTime;
			}
			count += 1;
		}
		lastTime = time;
	}

	public double getAverage()
	{
		return totalTime / count;
	}

	public long getMaximum()
	{
		return maxTime;
	}
}
