/*
 * Factory for datagram connection instances. It pairs a bootstrap configuration and address source
 * chosen by the caller with a schedule runner factory and a shutdown service, both resolved from
 * Guice providers on every call.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.core.util.ScheduleRunnerInjectory;

@Singleton
public class DatagramConnectionInjectory {
	private final Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider;
	private final Provider<ShutdownService> shutdownServiceProvider;

	@Inject
	public DatagramConnectionInjectory(Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider,
			Provider<ShutdownService> shutdownServiceProvider) {
		this.scheduleRunnerInjectoryProvider = scheduleRunnerInjectoryProvider;
		this.shutdownServiceProvider = shutdownServiceProvider;
	}

	/**
	 * Package-private, so only code in this package can create instances. Each call returns a new
	 * instance that is not yet initialized and registers its own shutdown callback.
	 */
	DatagramConnectionInstance createDatagramConnectionInstance(BootstrapConfiguration bootstrap,
			LocalAddressService localAddress) {
		return new DatagramConnectionInstance(bootstrap, localAddress, scheduleRunnerInjectoryProvider.get(),
				shutdownServiceProvider.get());
	}
}
