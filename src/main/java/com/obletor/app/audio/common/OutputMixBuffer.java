/*
 * Fixed-size float mix array; clear() zeroes it in place and getMix() hands out the same live
 * array.
 */
package com.obletor.app.audio.common;

import java.util.Arrays;

public class OutputMixBuffer {

	private final float[] mixBuffer;
	
	public OutputMixBuffer(int samples) {
		mixBuffer = new float[samples];
	}
	
	public void clear() {
		Arrays.fill(getMix(), 0);
	}

	public float[] getMix() {
		return mixBuffer;
	}

	public int getLength() {
		return mixBuffer.length;
	}
}
