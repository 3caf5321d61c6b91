/*
 * Holds the byte widths of Java primitives, derived from their bit sizes, for sizing wire buffers;
 * for example INT is 32 / 8 = 4 and LONG is 64 / 8 = 8.
 */
package com.obletor.core.netcomm.util;

public class ByteSizes {

	private ByteSizes() {
	}
	
	public static final int BYTE = 1;
	
	public static final int INT = Integer.SIZE / Byte.SIZE;
	
	public static final int LONG = Long.SIZE / Byte.SIZE;

	public static final int CHAR = Character.SIZE / Byte.SIZE;

	public static final int FLOAT = Float.SIZE / Byte.SIZE;

	public static final int DOUBLE = Double.SIZE / Byte.SIZE;
	
}
