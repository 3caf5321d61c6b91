/*
 * Builds and parses a UDP ping: after the shared session header come an int length, the JSON ping
 * details, then a payload whose length is not written but taken from the details' payload size. A
 * sender generates the payload locally, while a receiver reads it from the buffer, so both ends
 * agree on its size only through the JSON.
 */
package com.obletor.core.netcomm.udp;

import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.util.ByteSizes;
import com.obletor.core.util.GsonUtil;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

public class PingMessage extends UdpSessionMessage {
	
	private final PingDto pingInfo;
	
	private final byte[] payloadData;
	
	public PingMessage(Builder builder) {
		super(builder);
		this.pingInfo = builder.pingInfo;
		// The builder must have set pingInfo, since its payload size is read here; every byte of
		// the payload gets the same fixed value.
		byte[] payload = new byte[pingInfo.getPayloadSize()];
		Arrays.fill(payload, (byte) 85);
		this.payloadData = payload;
	}
	
	public PingMessage(ByteBuf byteBuf) {
		super(byteBuf);
		int pingInfoSize = byteBuf.readInt();
		if (pingInfoSize < 0 || pingInfoSize > byteBuf.readableBytes()) {
			throw new IndexOutOfBoundsException("Invalid ping info size: " + pingInfoSize);
		}
		byte[] pingDtoData = new byte[pingInfoSize];
		byteBuf.readBytes(pingDtoData);
		this.pingInfo = GsonUtil.fromJson(pingDtoData, PingDto.class);
		// Checked only after the JSON is parsed because the size comes from it; this bounds the
		// allocation by what the datagram actually holds, and a negative size fails with
		// IndexOutOfBoundsException.
		if (pingInfo.getPayloadSize() < 0 || pingInfo.getPayloadSize() > byteBuf.readableBytes()) {
			throw new IndexOutOfBoundsException("Invalid ping payload size: " + pingInfo.getPayloadSize());
		}
		byte[] payload = new byte[pingInfo.getPayloadSize()];
		byteBuf.readBytes(payload);
		this.payloadData = payload;
	}
	
	public PingDto getPingInfo() {
		return pingInfo;
	}
	
	@Override
	public ByteBuf getByteBuf() {
		byte[] pingDtoData = GsonUtil.toJsonBytes(pingInfo);
		// Example: 20 JSON bytes and a payload size of 100 give 37 + 4 + 20 + 100 = 161 bytes.
		int size = BASE_MESSAGE_SIZE + ByteSizes.INT + pingDtoData.length + pingInfo.getPayloadSize();
		ByteBuf byteBuf = getBaseBuffer(size);
		byteBuf.writeInt(pingDtoData.length).writeBytes(pingDtoData).writeBytes(payloadData);
		return byteBuf;
	}

	@Override
	public DatagramMessageType getType() {
		return DatagramMessageType.PING;
	}
	
	public static Builder create() {
		return new Builder();
	}
	
	public byte[] getPayload() {
		return payloadData;
	}
	
	public static final class Builder extends UdpSessionMessage.Builder<Builder> {
		private PingDto pingInfo;
		
		@Override
		protected Builder getThis() {
			return this;
		}
	
		public Builder pingInfo(PingDto pingInfo) {
			this.pingInfo = pingInfo;
			return THIS;
		}
		
		public PingMessage build() {
			return new PingMessage(this);
		}
	}

}
