/*
 * Adds one AppGuiceModule after the common modules and extends binding removal to it.
 */
package com.obletor.app.inject;

import com.obletor.core.inject.CommonModuleBuilder;

public abstract class AppModuleBuilder extends CommonModuleBuilder {

    private final AppGuiceModule appGuiceModule = new AppGuiceModule();

    public void addAppModules() {
        addCommonModules();
        modules.add(appGuiceModule);
    }

    @Override
    public <T> void removeExistingBindings(Class<T> clazz) {
        // Removal reaches both the inherited modules and the app module, so no copy of the binding
        // remains.
        super.removeExistingBindings(clazz);
        appGuiceModule.removeBindingFor(clazz);
    }
}
