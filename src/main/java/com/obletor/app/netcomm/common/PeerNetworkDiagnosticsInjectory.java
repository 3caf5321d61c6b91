/*
 * Builds PeerNetworkDiagnostics for a given musician. That class needs a Musician supplied at run
 * time, so it is created here instead of being injected directly.
 */
package com.obletor.app.netcomm.common;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.peer.connect.PeerComm;

@Singleton
public class PeerNetworkDiagnosticsInjectory {
	/**
	 * The provider fetches PeerComm each time diagnostics are created, not when this singleton is
	 * constructed.
	 */
	private final Provider<PeerComm> peerCommProvider;

	@Inject
	public PeerNetworkDiagnosticsInjectory(final Provider<PeerComm> peerCommProvider) {
		this.peerCommProvider = peerCommProvider;
	}

	public PeerNetworkDiagnostics createPeerNetworkDiagnostics(final Musician musician) {
		return new PeerNetworkDiagnostics(musician, peerCommProvider.get());
	}
}
