/*
 * Wraps the peer connection for one musician and exposes its UDP ping statistics and a repeated
 * ping test.
 */
package com.obletor.app.netcomm.common;

import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;

public class PeerNetworkDiagnostics {
	private final PeerConnect peerConnect;

	public PeerNetworkDiagnostics(final Musician musician, final PeerComm peerComm) {
		// The connection is looked up once here, and this object keeps using that same PeerConnect
		// afterwards.
		peerConnect = peerComm.getPeerConnect(musician);
	}

	public UdpPingDiagnostics getPeerUdpDiagnostics() {
		return peerConnect.getUdpPingDiagnostics();
	}

	public void runPingTest(final int reps, final int period) {
		peerConnect.runPingTest(reps, period);
	}
}
