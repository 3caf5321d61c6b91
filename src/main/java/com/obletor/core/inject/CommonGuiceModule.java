package com.obletor.core.inject;

/**
 * This Guice module should be used for adding common Guice bindings.
 *
 */
public class CommonGuiceModule extends BaseGuiceModule {

	/**
	 * Empty, so configure installs no factory modules.
	 */
	private static final Class<?>[] injectoryClasses = {
	};

	@Override
	protected void configure() {
		installInjectories(injectoryClasses);
	}
}
