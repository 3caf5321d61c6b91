package com.obletor.core.netcomm.msg;

/**
 * TODO: Definitions on one page
 * TODO: What is 0 = Event and if > 0 then SEQUENCE?
 *
 * serial package -- calculate ackNum add to header and set as Reliable with no queue
 * stream package -- calculate ackNum setting and Unreliable but add to queue
 * event -- no ack, no seq and no duplicate detection
 */
public enum DeliveryMode {
	/**
	 * These bytes are the values written and read on the wire. Changing one, or getEnum below,
	 * breaks compatibility with peers.
	 */
	SERIAL((byte) 0), STREAM((byte) 1), EVENT((byte) 2);
	
	private final byte byteValue;
	
	private DeliveryMode(byte byteValue) {
		this.byteValue = byteValue;
	}
	
	public byte getByteValue() {
		return byteValue;
	}
	
	public static DeliveryMode getEnum(byte byteValue) {
		switch (byteValue) {
			case 0: return SERIAL;
			case 1: return STREAM;
			case 2: return EVENT;
			default: {
				String message = String.format("Unknown message delivery mode: %d", byteValue);
				// Any other byte throws, so an unknown mode never maps to a default.
				throw new RuntimeException(message);
			}
		}
	}
}
