/*
 * Supplies configured Netty bootstraps and releases their shared resources on shutdown.
 */
package com.obletor.app.netcomm.peer.connect;

import io.netty.bootstrap.Bootstrap;

public interface BootstrapConfiguration {
	Bootstrap createBootstrap();
	void shutdown();
}
