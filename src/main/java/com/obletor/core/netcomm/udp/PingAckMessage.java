/*
 * Carries a ping reply over UDP as the shared session header followed by an int length and the
 * JSON form of the ping details. It is built from a builder to send or from a received buffer,
 * whose header the base constructor consumes before the length and JSON are read.
 */
package com.obletor.core.netcomm.udp;

import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.util.ByteSizes;
import com.obletor.core.util.GsonUtil;

import io.netty.buffer.ByteBuf;

public class PingAckMessage extends UdpSessionMessage {

	private final PingDto pingInfo;

	public PingAckMessage(Builder builder) {
		super(builder);
		this.pingInfo = builder.pingInfo;
	}

	public PingAckMessage(ByteBuf byteBuf) {
		super(byteBuf);
		// The length is checked against the remaining bytes before allocating, so a negative or
		// oversized value from the wire fails with IndexOutOfBoundsException instead of creating
		// an invalid or huge array.
		int pingInfoSize = byteBuf.readInt();
		if (pingInfoSize < 0 || pingInfoSize > byteBuf.readableBytes()) {
			throw new IndexOutOfBoundsException("Invalid ping info size: " + pingInfoSize);
		}
		byte[] pingDtoData = new byte[pingInfoSize];
		byteBuf.readBytes(pingDtoData);
		this.pingInfo = GsonUtil.fromJson(pingDtoData, PingDto.class);
	}

	public PingDto getPingInfo() {
		return pingInfo;
	}
	
	@Override
	public DatagramMessageType getType() {
		return DatagramMessageType.PING_ACK;
	}

	public static Builder builder() {
		return new Builder();
	}
	
	@Override
	public ByteBuf getByteBuf() {
		byte[] pingDtoData = GsonUtil.toJsonBytes(pingInfo);
		int pingInfoSize = pingDtoData.length;
		// Example: 30 JSON bytes give 37 + 30 + 4 = 71 bytes.
		int size = BASE_MESSAGE_SIZE + pingInfoSize + ByteSizes.INT;
		ByteBuf byteBuf = getBaseBuffer(size);
		byteBuf.writeInt(pingInfoSize).writeBytes(pingDtoData);
		return byteBuf;
	}

	public static class Builder extends UdpSessionMessage.Builder<Builder> {

		private PingDto pingInfo;

		@Override
		protected Builder getThis() {
			return this;
		}

		public Builder pingInfo(PingDto pingInfo) {
			this.pingInfo = pingInfo;
			return THIS;
		}

		public PingAckMessage build() {
			return new PingAckMessage(this);
		}
	}
}
