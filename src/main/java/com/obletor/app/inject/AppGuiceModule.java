/*
 * Guice module for the app layer: configure installs the injectory classes and explicitly binds
 * the listed classes, here only ProjectControl.
 */
package com.obletor.app.inject;

import com.obletor.app.control.ProjectControl;
import com.obletor.core.inject.BaseGuiceModule;

import java.util.List;

public class AppGuiceModule extends BaseGuiceModule {

    /**
     * Empty, so configure installs no injectories.
     */
    private static final Class<?>[] injectoryClasses = {};

    private final List<Class<?>> explicitBindings = List.of(
            ProjectControl.class
    );

    @Override
    protected void configure() {
        installInjectories(injectoryClasses);
        explicitlyBindClasses(explicitBindings);
    }
}
