/*
 * Passes incoming peer pings to at most one listener. Setting a listener replaces the previous
 * one, and pings that arrive while none is set are ignored.
 */
package com.obletor.app.netcomm.common;

import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.function.Consumer;

public class PeerPingReceiver {
	private final OptionalAtomicReference<Consumer<PingDto>> pingListener = OptionalAtomicReference.empty();

	public void setListener(final Consumer<PingDto> sessionPingListener) {
		pingListener.set(sessionPingListener);
	}

	public void receivePing(final PingDto pingInfo) {
		pingListener.ifPresent(listener -> listener.accept(pingInfo));
	}
}
