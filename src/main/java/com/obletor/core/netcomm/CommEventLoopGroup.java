/*
 * Netty NIO event loop group whose threads are daemons named after the given name; the
 * one-argument form uses a single thread.
 */
package com.obletor.core.netcomm;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

public class CommEventLoopGroup extends NioEventLoopGroup {

	public CommEventLoopGroup(String name) {
		super(1, new DefaultThreadFactory(name, true));
	}
	
	public CommEventLoopGroup(String name, int numberOfThreads) {
		super(numberOfThreads, new DefaultThreadFactory(name, true));
	}
}
