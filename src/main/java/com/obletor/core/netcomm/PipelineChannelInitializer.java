/*
 * Netty channel initializer that appends the same handler instances, in the given order, to each
 * new channel's pipeline. Because instances are reused, each handler added to more than one
 * channel must be @Sharable, or Netty rejects it. Errors reaching this handler are only logged.
 */
package com.obletor.core.netcomm;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to initialize the channel with the ChannelHandlers
 *
 */
public class PipelineChannelInitializer<T extends Channel> extends ChannelInitializer<T> {

	private final ChannelHandler[] handlers;
	
	private static final Logger LOG = LoggerFactory.getLogger(PipelineChannelInitializer.class);
	
	public PipelineChannelInitializer(ChannelHandler... handlers) {
		this.handlers = handlers;
	}
	
	public ChannelHandler[] getHandlers() {
		// Copies the array only; the handler objects themselves stay shared.
		return Arrays.copyOf(handlers, handlers.length);
	}
	
	@Override
	protected void initChannel(T channel) throws Exception {
		channel.pipeline().addLast(handlers);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		LOG.error("Error occurred on channel.", cause);
	}
}
