/*
 * Brings the networking components up and down as one unit. initialize starts them in a fixed
 * order: address service, datagram port, peer communication, UDP client, status reporter, message
 * center, then features. shutdown stops only four of them, in the reverse of their start order.
 * Each stop is wrapped in ShutdownUtil.continueOnException rather than called directly. The
 * message center, features service and address service are not shut down here.
 */
package com.obletor.app.netcomm.common;

import com.google.inject.Inject;
import com.obletor.app.license.FeaturesService;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerDatagramPort;
import com.obletor.app.netcomm.status.StatusReporter;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.util.ShutdownUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetCommServices {
	private final NetworkAddressService addressService;
	private final PeerDatagramPort peerDatagramPort;
	private final PeerComm peerComm;
	/**
	 * Although the field is named clientComm, it holds the ServerUdpClient, which the shutdown log
	 * calls host communications.
	 */
	private final ServerUdpClient clientComm;
	private final FeaturesService featuresService;
	private final StatusReporter statusReporter;
	private final MessageCenter messageCenter;

	private final static Logger LOG = LoggerFactory.getLogger(NetCommServices.class);

	@Inject
	public NetCommServices(final NetworkAddressService addressService, final PeerDatagramPort peerDatagramPort,
						   final PeerComm peerComm, final ServerUdpClient clientComm, final MessageCenter messageCenter,
						   final FeaturesService featuresService, final StatusReporter statusReporter) {
		this.addressService = addressService;
		this.peerComm = peerComm;
		this.clientComm = clientComm;
		this.featuresService = featuresService;
		this.statusReporter = statusReporter;
		this.messageCenter = messageCenter;
		this.peerDatagramPort = peerDatagramPort;
	}

	/**
	 * Must run before the components are used. The order puts the address service and datagram
	 * port ahead of the peer and UDP clients that are started after them.
	 */
	public void initialize() {
		LOG.info("Initializing Networking...");
		addressService.initialize();
		peerDatagramPort.initialize();
		peerComm.initialize();
		clientComm.initialize();
		statusReporter.initialize();
		messageCenter.initialize();
		featuresService.initialize();
		LOG.info("Networking Initialized.");
	}

	public void shutdown() {
		// The datagram port is stopped last, so it stays open while the status reporter, peer and
		// host communications close.
		ShutdownUtil.continueOnException(statusReporter::shutdown);
		LOG.info("Status Reporter shutdown");
		ShutdownUtil.continueOnException(peerComm::shutdown);
		LOG.info("Peer communications shutdown");
		ShutdownUtil.continueOnException(clientComm::shutdown);
		LOG.info("Host communications shutdown");
		ShutdownUtil.continueOnException(peerDatagramPort::shutdown);
		LOG.info("Shutdown datagram connection");
	}
}
