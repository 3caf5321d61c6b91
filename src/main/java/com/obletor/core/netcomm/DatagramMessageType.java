/*
 * Wire byte for each UDP message kind, with valueOf(byte) mapping a received byte back and
 * throwing for unknown ones. The (byte) cast matters for CHUNK: 0x80 is 128 as an int but -128 as
 * a byte.
 */
package com.obletor.core.netcomm;

/**
 * Types for datagram UDP messages.
 *
 */
public enum DatagramMessageType {

	CHUNK((byte)0x80),
	CHUNK_ACK((byte)0x02),
	SYNC((byte)0x01),
	SYNC_ACK((byte)0x03),
	PING((byte)0x04),
	PING_ACK((byte)0x05);
	
	private final byte messageType;

	private DatagramMessageType(byte messageType) {
		this.messageType = messageType;
	}
	
	public byte get() {
		return messageType;
	}
	
	/**
	 * Overloads Enum's valueOf(String); the switch must list every constant to keep both
	 * directions in step.
	 */
	public static DatagramMessageType valueOf(byte messageType) {
		switch (messageType)
		{
		case (byte)0x80:
			return CHUNK;
		case (byte)0x01:
			return SYNC;
		case (byte)0x02:
			return CHUNK_ACK;
		case (byte)0x03:
			return SYNC_ACK;
		case (byte)0x04:
			return PING;
		case (byte)0x05:
			return PING_ACK;
		default:
			throw new RuntimeException("Unknown Datagram Message Type");
		}
	}
}
