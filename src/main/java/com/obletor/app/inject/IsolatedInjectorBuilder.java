/*
 * Fluent builder for a standalone Guice injector: bind and bindClass register instance or class
 * binding modules, and build adds the app modules and creates the injector from all collected
 * modules.
 */
package com.obletor.app.inject;

import com.google.inject.Guice;
import com.google.inject.Injector;

public class IsolatedInjectorBuilder extends AppModuleBuilder {

    public static IsolatedInjectorBuilder create() {
        return new IsolatedInjectorBuilder();
    }

    public <T> IsolatedInjectorBuilder bind(Class<T> clazz, T instance) {
        addInstanceBindingModule(clazz, instance);
        return this;
    }

    public <T> IsolatedInjectorBuilder bindClass(Class<T> clazz, Class<? extends T> boundClass) {
        addClassBindingModule(clazz, boundClass);
        return this;
    }

    public Injector build() {
        addAppModules();
        return Guice.createInjector(getModules());
    }
}
