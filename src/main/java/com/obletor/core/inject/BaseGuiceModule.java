/*
 * Base Guice module whose helpers install assisted-inject factories and plain bindings, leaving
 * out any class put on the skip list by removeBindingFor. The helpers read the list only when they
 * run, which is inside configure, so removals must come before the injector is created.
 */
package com.obletor.core.inject;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseGuiceModule extends AbstractModule {

	private final Set<Class<?>> skipList = new HashSet<>();
	
	/**
	 * Builds an install for each Injectory passed in.
	 * @param injectoryclasses
	 */
	protected void installInjectories(Class<?>... injectoryclasses) {
		Arrays.asList(injectoryclasses)
			.stream()
			.filter(c -> !skipList.contains(c))
			.forEach(c -> install(new FactoryModuleBuilder().build(c)));
	}
	
	/**
	 * Bind specific classes for injection.
	 * @param explicitBindings
	 */
	protected void explicitlyBindClasses(List<Class<?>> explicitBindings) {
		explicitBindings.stream()
			.filter(c -> !skipList.contains(c))
			.forEach(c -> bind(c));
	}
	
	public void removeBindingFor(Class<?> clazz) {
		skipList.add(clazz);
	}
}
