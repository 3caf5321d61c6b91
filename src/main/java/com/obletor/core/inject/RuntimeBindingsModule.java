/*
 * Holds bindings set at runtime and applies them when Guice configures the module. Each class sits
 * in at most one map, so the later call wins: adding an instance for Foo and then a class for Foo
 * removes the instance and binds Foo to the class.
 */
package com.obletor.core.inject;

import com.google.inject.AbstractModule;

import java.util.HashMap;
import java.util.Map;

public class RuntimeBindingsModule extends AbstractModule {

	private final Map<Class, Object> instanceBindings = new HashMap<>();
	private final Map<Class, Class> classBindings = new HashMap<>();
	
	protected <T> void addInstanceBindingModule(Class<T> bindToClass, T instance) {
		classBindings.remove(bindToClass);
		instanceBindings.put(bindToClass, instance);
	}
	
	protected <T> void addClassBindingModule(Class<T> bindToClass, Class<? extends T> boundClass) {
		instanceBindings.remove(bindToClass);
		classBindings.put(bindToClass, boundClass);
	}
	
	@Override
	protected void configure() {
		instanceBindings.forEach((bindToClass, instance) -> bind(bindToClass).toInstance(instance));
		classBindings.forEach((bindToClass, boundClass) -> bind(bindToClass).to(boundClass));
	}
}
