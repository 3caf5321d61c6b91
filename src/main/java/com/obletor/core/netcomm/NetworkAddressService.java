/*
 * Singleton holding the network ports and server host, seeded from system properties and
 * changeable through setters, plus the local host name used for the client UDP address. initialize
 * looks up the local host name once, then repeats the lookup on a named schedule runner. A name
 * set through setLocalHostName overrides the looked-up one from then on.
 */
package com.obletor.core.netcomm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.NetworkSystemProperties;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

@Singleton
public class NetworkAddressService {

	private static final String RUNNER_NAME = "Obletor Local Network Scanner";
	private static final long REFRESH_PERIOD = 10000;
	
	private final LocalIpLocator localIpLocator;
	private int peerPort;
	private int clientPort;
	private int serverUdpPort;
	private String serverHost;
	private final ScheduleRunner scheduleRunner;
	private Optional<String> localHostOverride = Optional.empty();
	/**
	 * Written by the scheduled refresh and read by callers, hence atomic; null before initialize
	 * or after a failed lookup.
	 */
	private final AtomicReference<String> cachedHostName = new AtomicReference<String>();
	
	@Inject
	public NetworkAddressService(NetworkSystemProperties systemProperties, ScheduleRunnerInjectory scheduleRunnerInjectory, LocalIpLocator localIpLocator) {
		this.localIpLocator = localIpLocator;
		
		scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
		peerPort = systemProperties.getPeerPort();
		clientPort = systemProperties.getClientPort();
		serverUdpPort = systemProperties.getServerPort();
		serverHost = systemProperties.getServerHost();
	}
	
	public void initialize() {
		// The synchronous first call makes the name available as soon as initialize returns, not
		// only after a scheduled run.
		refreshHostName();
		scheduleRunner.runScheduledTask(this::refreshHostName, REFRESH_PERIOD, REFRESH_PERIOD);
	}
	
	public int getPeerPort() {
		return peerPort;
	}

	public void setPeerPort(int peerPort) {
		this.peerPort = peerPort;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public int getServerUdpPort() {
		return serverUdpPort;
	}

	public void setServerUdpPort(int serverUdpPort) {
		this.serverUdpPort = serverUdpPort;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public InetSocketAddress createSocketAddress(String host, int port) {
		// InetSocketAddress tries to resolve a host name here and falls back to an unresolved
		// address if that fails.
		return new InetSocketAddress(host, port);
	}

	public InetSocketAddress getServerUdpAddress() {
		return createSocketAddress(serverHost, serverUdpPort);
	}

	public InetSocketAddress getClientUdpAddress() {
		return createSocketAddress(getLocalHostName(), clientPort);
	}

	public String getLocalHostName() {
		return localHostOverride.orElseGet(cachedHostName::get);
	}

	public void setLocalHostName(String host) {
		localHostOverride = Optional.of(host);
	}

	public String resolveHostName(InetSocketAddress address) {
		// Needs a resolved address, since getAddress returns null for an unresolved one.
		return address.getAddress().getHostAddress();
	}
	
	/**
	 * Returns True if the given address is in the same subnet as the local address
	 * @param address2
	 * @return
	 */
	public boolean isSameSubnet(String address2) {
		try {
			// getByName may do a DNS lookup for names; its failure surfaces as a RuntimeException
			// below.
			byte[] ip1Byte = InetAddress.getByName(getLocalHostName()).getAddress();
			byte[] ip2Byte = InetAddress.getByName(address2).getAddress();
			byte[] mask = InetAddress.getByName("255.255.255.0").getAddress();

			for (int index = 0; index < ip1Byte.length; index++) {
				if ((ip1Byte[index] & mask[index]) != (ip2Byte[index] & mask[index])) {
					return false;
				}
			}

			return true;

		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void refreshHostName() {
		try {
			String hostName = localIpLocator.determineLocalIp().getHostName();
			cachedHostName.set(hostName);
		}
		catch (Throwable t) {
			// Clearing rather than keeping the old value means a failed lookup never leaves a
			// stale name in use.
			cachedHostName.set(null);
		}
	}
}
