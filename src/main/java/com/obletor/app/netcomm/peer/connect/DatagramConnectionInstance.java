/*
 * Keeps one bound UDP channel alive and hands it to callers. A scheduled maintenance task checks
 * whether the current channel is active and was bound under the present local host name. If not,
 * it resolves the host and port again and binds a new channel. The channel is published through a
 * CompletableFuture in an atomic reference, so callers that ask before the first bind block until
 * it completes or ten seconds pass.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.obletor.app.main.ShutdownService;
import com.obletor.core.netcomm.util.Retry;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.ShutdownUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DatagramConnectionInstance {
	private static final String RUNNER_NAME = "Obletor Peer Connection Maint";
	private static final Retry.Builder retry = Retry.create().maxAttempts(2).seconds(2);

	private final LocalAddressService localAddressService;
	private final ScheduleRunner scheduleRunner;
	/**
	 * Pending until the first successful bind. After a failed bind the failed future is swapped
	 * for a fresh pending one, so a done future found here holds a channel.
	 */
	private final AtomicReference<CompletableFuture<Channel>> connectFutureReference = new AtomicReference<CompletableFuture<Channel>>(
			new CompletableFuture<Channel>());

	/**
	 * Host name of the last bind, compared on each maintenance run to detect a host name change.
	 */
	private String connectedLocalHost = "";

	private final BootstrapConfiguration bootstrapConfiguration;

	@Inject
	public DatagramConnectionInstance(BootstrapConfiguration bootstrapConfiguration,
			LocalAddressService localAddressService, ScheduleRunnerInjectory scheduleRunnerInjectory,
			ShutdownService shutdownService) {
		this.bootstrapConfiguration = bootstrapConfiguration;
		this.localAddressService = localAddressService;
		scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
		shutdownService.registerShutdownCallback(RUNNER_NAME, scheduleRunner::shutdown, scheduleRunner::shutdownNow);
	}

	public void initialize() {
		scheduleRunner.runScheduledTask(this::maintainConnection, 10000);
	}

	public boolean isActive() {
		return getChannel().isActive();
	}

	public ChannelFuture writeAndFlush(Object messageObject) {
		return getChannel().writeAndFlush(messageObject);
	}

	public Channel getChannel() {
		try {
			// Blocks up to 10 seconds; a timeout, an interruption or a failed bind all surface as
			// a RuntimeException.
			return connectFutureReference.get().get(10, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new RuntimeException("Failed to open Channel!", e);
		}
	}

	public void shutdown() {
		// getNow returns null while no bind has succeeded, and the close is then skipped.
		Channel channel = connectFutureReference.get().getNow(null);
		if (channel != null) {
			ShutdownUtil.continueOnException(() -> channel.disconnect().channel().close().await());
		}
		log.info("Shutdown DatagramPeer channel.");
	}

	private void maintainConnection() {
		if (hasCurrentConnection()) {
			return;
		}

		try {
			connectedLocalHost = localAddressService.retrieveHostName();
		} catch (Exception e) {
			log.warn("Could not retrieve local host name.", e);
			return;
		}

		int peerPort = localAddressService.retrievePort();
		InetSocketAddress localAddress = localAddressService.createSocketAddress(connectedLocalHost, peerPort);

		connect(localAddress);
	}

	private boolean hasCurrentConnection() {
		// Example: the channel was bound while the host name read "a" and it now reads "b", so
		// this returns false and the run rebinds.
		if (connectFutureReference.get().isDone() && getChannel().isActive()) {
			try {
				String localHostName = localAddressService.retrieveHostName();
				return connectedLocalHost.contentEquals(localHostName);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	private void connect(InetSocketAddress localAddress) {
		try {
			ChannelFuture connectionFuture = retry.attempt(() -> {
				log.info("Binding datagram connection to local address {}", localAddress);
				Bootstrap bootstrap = bootstrapConfiguration.createBootstrap();
				// bind returns at once; the sync below waits for the bind and rethrows its
				// failure.
				ChannelFuture connection = bootstrap.bind(localAddress);
				log.info("Local datagram address {} connected", localAddress);
				return connection;
			});

			ChannelFuture sync = connectionFuture.sync();
			// complete fails when the future already holds an earlier channel, as after a host
			// name change. The reference then gets a new completed future with the new channel.
			if (!connectFutureReference.get().complete(sync.channel())) {
				connectFutureReference.set(CompletableFuture.completedFuture(sync.channel()));
			}
		} catch (Throwable e) {
			// Swap before failing, so callers already waiting see the error while later callers
			// wait on the next attempt.
			CompletableFuture<Channel> failedFuture = connectFutureReference.getAndSet(new CompletableFuture<>());
			failedFuture.completeExceptionally(e);

			String message = "Client failed to connect.";
			log.error(message, e);
			throw new RuntimeException(message, e);
		}
	}
}
