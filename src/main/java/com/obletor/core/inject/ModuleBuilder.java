package com.obletor.core.inject;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleBuilder {

	protected final List<Module> modules;
	private final RuntimeBindingsModule runtimeBindings;
	
	protected ModuleBuilder() {
		modules = new ArrayList<>();
		runtimeBindings = new RuntimeBindingsModule();
	}
	
	/**
	 * Appends the runtime bindings module on every call, so it is always the last element of the
	 * returned array.
	 */
	public Module[] getModules() {
		modules.add(runtimeBindings);
		return modules.toArray(new Module[modules.size()]);
	}
	
	/**
	 * Adds a new module to the builder.
	 * @param module
	 */
	public void addModule(Module module) {
		modules.add(module);
	}
	
	/**
	 * Adds a binding for the given interface to the given instance.
	 * If an existing binding exists for the given interface, it will be removed.
	 * @param <T>
	 * @param clazz
	 * @param instance
	 */
	public <T> void addInstanceBindingModule(Class<T> clazz, T instance) {
		// Removal comes first so the other modules leave this class unbound; Guice rejects two
		// bindings for the same key.
		removeExistingBindings(clazz);
		runtimeBindings.addInstanceBindingModule(clazz, instance);
	}
	
	/**
	 * Adds a binding for the given interface to the given class implementation.
	 * If an existing binding exists for the given interface, it will be removed.
	 * @param <T>
	 * @param bindToClass
	 * @param boundClass
	 */
	public <T> void addClassBindingModule(Class<T> bindToClass, Class<? extends T> boundClass) {
		removeExistingBindings(bindToClass);
		runtimeBindings.addClassBindingModule(bindToClass, boundClass);
	}
	
	/**
	 * Adds a binding for the given Injectory class and instance.
	 * @param <T>
	 * @param clazz
	 * @param injectory
	 */
	public <T> void addInjectoryBindingModule(Class<T> clazz, T injectory) {
		// Delegates to addInstanceBindingModule, so an injectory is bound as a plain instance.
		removeExistingBindings(clazz);
		addInstanceBindingModule(clazz, injectory);
	}
	
	/**
	 * Implementations must stop their own modules from binding clazz, so the runtime binding is
	 * the only one.
	 */
	protected abstract <T> void removeExistingBindings(Class<T> clazz);
}
