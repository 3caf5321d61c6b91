/*
 * Assembles the common Guice module and ModuleBuilder's runtime bindings into an injector. Binding
 * overrides go to the common module's skip list, so they must be added before build, because Guice
 * runs configure during createInjector.
 */
package com.obletor.core.inject;

import com.google.inject.Guice;
import com.google.inject.Injector;

public class CommonModuleBuilder extends ModuleBuilder {

	private final CommonGuiceModule commonGuiceModule;
	
	public CommonModuleBuilder() {
		commonGuiceModule = new CommonGuiceModule();
	}
	
	public Injector build() {
		addCommonModules();
		return Guice.createInjector(getModules());
	}
	
	/**
	 * Facilitates testing.
	 * @param test
	 * @return
	 */
	public Injector injectMembers(Object test) {
		// Each call builds a fresh injector, then fills the given object's @Inject members from
		// it.
		Injector injector = build();
		injector.injectMembers(test);
		
		return injector;
	}
	
	protected void addCommonModules() {
		modules.add(commonGuiceModule);
	}

	@Override
	protected <T> void removeExistingBindings(Class<T> clazz) {
		commonGuiceModule.removeBindingFor(clazz);
	}
}
