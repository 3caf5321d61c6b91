/*
 * Supplies Netty bootstraps for the peer-to-peer UDP channel. The constructor creates one named
 * event loop group. Each createBootstrap call binds a new Bootstrap to that shared group, with
 * fresh handler instances from the providers and the socket options below. shutdown stops the
 * group gracefully and waits for it to finish.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.netcomm.msg.common.MessageReceiver;
import com.obletor.app.netcomm.peer.handlers.PeerDatagramInboundHandler;
import com.obletor.app.netcomm.peer.handlers.PeerMessageOutboundHandler;
import com.obletor.core.netcomm.CommEventLoopGroup;
import com.obletor.core.netcomm.CommEventLoopGroupInjectory;
import com.obletor.core.netcomm.PipelineChannelInitializer;
import com.obletor.core.util.ShutdownUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.DefaultMessageSizeEstimator;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.socket.nio.NioDatagramChannel;

public class PeerConnectionConfiguration implements BootstrapConfiguration {

    private final Provider<Bootstrap> bootstrapProvider;
    private final CommEventLoopGroup commEventLoopGroup;
    private final Provider<PeerDatagramInboundHandler> datagramInboundHandlerProvider;
    private final Provider<PeerMessageOutboundHandler> messageOutboundHandlerProvider;
    private final Provider<MessageReceiver> messageReceiverProvider;
    private final Provider<PeerMessageProcessor> messageProcessorProvider;

    @Inject
    public PeerConnectionConfiguration(CommEventLoopGroupInjectory commEventLoopGroupInjectory,
                                       Provider<Bootstrap> bootstrapProvider,
                                       Provider<PeerDatagramInboundHandler> datagramInboundHandlerProvider,
                                       Provider<PeerMessageOutboundHandler> messageOutboundHandlerProvider,
                                       Provider<MessageReceiver> messageReceiverProvider,
                                       Provider<PeerMessageProcessor> messageProcessorProvider) {
        this.bootstrapProvider = bootstrapProvider;
        this.datagramInboundHandlerProvider = datagramInboundHandlerProvider;
        this.messageOutboundHandlerProvider = messageOutboundHandlerProvider;
        this.messageReceiverProvider = messageReceiverProvider;
        this.messageProcessorProvider = messageProcessorProvider;
        // Created once per configuration object, so every bootstrap made by this object shares
        // these threads, and shutdown stops all of them.
        commEventLoopGroup = commEventLoopGroupInjectory.createCommEventLoopGroup("AZ UDP peer-to-peer");
    }

    @Override
    public Bootstrap createBootstrap() {
        // Handlers come from providers on each call, so two bootstraps share handler objects only
        // where a binding is a singleton. The array order, outbound handler first and then the
        // three others, is the order handed to PipelineChannelInitializer.
        ChannelHandler[] pipeline = new ChannelHandler[] {
                messageOutboundHandlerProvider.get(),
                datagramInboundHandlerProvider.get(),
                messageReceiverProvider.get(),
                messageProcessorProvider.get()
        };

        // NioDatagramChannel makes this a UDP channel, and SO_REUSEADDR allows the local address
        // to be bound again.
        Bootstrap bootstrap = bootstrapProvider.get()
                .group(commEventLoopGroup)
                .channel(NioDatagramChannel.class)

                .option(ChannelOption.SO_REUSEADDR, true)
                .option(ChannelOption.SO_RCVBUF, 4 * 1024 * 1024)
                .option(ChannelOption.SO_SNDBUF, 4 * 1024 * 1024)
                .option(ChannelOption.MESSAGE_SIZE_ESTIMATOR,
                         new DefaultMessageSizeEstimator(32_768))
                .option(ChannelOption.RCVBUF_ALLOCATOR,
                         new FixedRecvByteBufAllocator(32_768))
                .handler(new PipelineChannelInitializer(pipeline));
        return bootstrap;
    }

    @Override
    public void shutdown() {
        // await blocks the caller until the group's threads have terminated, and the call is
        // wrapped by ShutdownUtil.continueOnException.
        ShutdownUtil.continueOnException(() ->  commEventLoopGroup.shutdownGracefully().await());
    }
}
