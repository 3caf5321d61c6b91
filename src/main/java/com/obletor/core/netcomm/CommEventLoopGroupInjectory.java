/*
 * Singleton factory for CommEventLoopGroup; each call makes a new group with its own threads and
 * keeps no reference to it.
 */
package com.obletor.core.netcomm;

import com.google.inject.Singleton;

/**
 * Injectory for CommEventLoopGroup instances.
 *
 */
@Singleton
public class CommEventLoopGroupInjectory {

	public CommEventLoopGroup createCommEventLoopGroup(String name) {
		return new CommEventLoopGroup(name);
	}
	
	public CommEventLoopGroup createCommEventLoopGroup(String name, int numberOfThreads) {
		return new CommEventLoopGroup(name, numberOfThreads);
	}
}
