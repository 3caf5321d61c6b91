/*
 * Builds UDP client bootstraps on one event loop group that is created at construction and shared
 * by every bootstrap it returns. Each bootstrap binds an NIO datagram channel whose pipeline holds
 * a fresh message receiver. shutdown stops the shared group, so bootstraps made earlier stop
 * working with it.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.netcomm.client.ClientDatagramMessageReceiver;
import com.obletor.core.netcomm.CommEventLoopGroup;
import com.obletor.core.netcomm.CommEventLoopGroupInjectory;
import com.obletor.core.netcomm.PipelineChannelInitializer;
import com.obletor.core.util.ShutdownUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioDatagramChannel;

public class ClientConnectionConfiguration implements BootstrapConfiguration {
	private final CommEventLoopGroup commEventLoopGroup;
	private final Provider<Bootstrap> bootstrapProvider;
	private final Provider<ClientDatagramMessageReceiver> messageReceiverProvider;

	@Inject
	public ClientConnectionConfiguration(CommEventLoopGroupInjectory commEventLoopGroupInjectory,
			Provider<Bootstrap> bootstrapProvider, Provider<ClientDatagramMessageReceiver> messageReceiverProvider) {
		this.bootstrapProvider = bootstrapProvider;
		this.messageReceiverProvider = messageReceiverProvider;
		commEventLoopGroup = commEventLoopGroupInjectory.createCommEventLoopGroup("AZ UDP client connect");
	}

	public Bootstrap createBootstrap() {
		// A new receiver on each call, so every channel gets its own handler instance instead of
		// sharing one.
		ChannelHandler[] pipeline = new ChannelHandler[] { messageReceiverProvider.get() };

		// SO_REUSEADDR allows a later bind to the same local address while an earlier socket on it
		// may still exist.
		Bootstrap bootstrap = bootstrapProvider.get().group(commEventLoopGroup)
				.option(ChannelOption.SO_REUSEADDR, true).channel(NioDatagramChannel.class)
				.handler(new PipelineChannelInitializer(pipeline));

		return bootstrap;
	}

	public void shutdown() {
		// await blocks until the group finishes its graceful shutdown.
		ShutdownUtil.continueOnException(() -> commEventLoopGroup.shutdownGracefully().await());
	}
}
