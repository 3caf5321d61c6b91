/*
 * Defines the header every UDP session message shares: session and user UUIDs as two longs each, a
 * one-byte type code and an int sequence, 37 bytes in all. Subclasses write it with getBaseBuffer
 * before appending their body, and their buffer constructors call the base one first so the header
 * is consumed before the body.
 */
package com.obletor.core.netcomm.udp;

import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.util.ByteSizes;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

public abstract class UdpSessionMessage {

	private static final int MESSAGE_TYPE_SIZE = ByteSizes.BYTE;
	
	private static final int SESSION_ID_SIZE = ByteSizes.LONG * 2;

	private static final int USER_ID_SIZE = ByteSizes.LONG * 2;

	private static final int SEQUENCE_NUMBER_SIZE = ByteSizes.INT;
	
	protected static final int BASE_MESSAGE_SIZE = MESSAGE_TYPE_SIZE + SESSION_ID_SIZE + USER_ID_SIZE + SEQUENCE_NUMBER_SIZE;
	
	private final String sessionId;

	private final String userId;

	private final int sequence;
	
	public UdpSessionMessage(Builder<?> builder) {
		this.sessionId = builder.sessionId;
		this.userId = builder.userId;
		this.sequence = builder.sequence;
	}

	public UdpSessionMessage(ByteBuf byteBuf) {
		// Reads in the order getBaseBuffer writes: most then least significant bits of each UUID,
		// the type byte (skipped, since each subclass fixes its type), then the sequence.
		this.sessionId = UniqueIdGenerator.toUuidString(byteBuf.readLong(), byteBuf.readLong());
		this.userId = UniqueIdGenerator.toUuidString(byteBuf.readLong(), byteBuf.readLong());
		byteBuf.skipBytes(MESSAGE_TYPE_SIZE);
		this.sequence = byteBuf.readInt();
	}

	public abstract DatagramMessageType getType();
	
	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}
	
	public int getSequence() {
		return sequence;
	}

	public abstract ByteBuf getByteBuf();

	/**
	 * Both ids must be UUID strings; UUID.fromString throws IllegalArgumentException otherwise,
	 * and a null id throws NullPointerException.
	 */
	protected ByteBuf getBaseBuffer(int messageSize) {
		
		UUID sessionUuid = UUID.fromString(sessionId);
		UUID userUuid = UUID.fromString(userId);

		ByteBuf byteBuf = Unpooled.buffer(BASE_MESSAGE_SIZE);
		byteBuf.writeLong(sessionUuid.getMostSignificantBits())
				.writeLong(sessionUuid.getLeastSignificantBits())
				.writeLong(userUuid.getMostSignificantBits())
				.writeLong(userUuid.getLeastSignificantBits())
				.writeByte(getType().get())
				.writeInt(sequence);
		
		return byteBuf;
	}
	
	public abstract static class Builder<B extends Builder<B>> {

		private String sessionId;

		private String userId;

		private int sequence;
		
		protected abstract B getThis();

		/**
		 * Set during base construction by calling the subclass's getThis, so overrides must return
		 * this without touching subclass fields, which are not yet initialized.
		 */
		protected B THIS = getThis();

		public B sequence(int sequence) {
			this.sequence = sequence;
			return THIS;
		}

		public B sessionId(String sessionId) {
			this.sessionId = sessionId;
			return THIS;
		}

		public B userId(String userId) {
			this.userId = userId;
			return THIS;
		}
	}

}
