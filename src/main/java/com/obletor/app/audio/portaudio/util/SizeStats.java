/*
 * Tracks the count, running sum, minimum and maximum of the stored int sizes, and gives their
 * average on request.
 */
package com.obletor.app.audio.portaudio.util;

public class SizeStats
{
	private int count;
	private float sum;
	/**
	 * Sentinels: the first store replaces both extremes.
	 */
	private int maximum = Integer.MIN_VALUE;
	private int minimum = Integer.MAX_VALUE;
	
	
	public void store( int sizeValue )
	{
		sum += sizeValue;
		count++;
		if (sizeValue > maximum)
		{
			maximum = sizeValue;
		}
		if (sizeValue < minimum)
		{
			minimum = sizeValue;
		}
	}


	public int getMaximum()
	{
		return maximum;
	}
	
	
	public int getMinimum()
	{
		return minimum;
	}
	
	
	public float getAverage()
	{
		return sum / count;
	}
}
