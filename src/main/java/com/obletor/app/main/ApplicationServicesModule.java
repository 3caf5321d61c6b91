/*
 * Creates one ApplicationServices from the given HostServices when constructed and binds that
 * instance, so every injection from this module's injector gets the same object.
 */
package com.obletor.app.main;

import com.google.inject.AbstractModule;

import javafx.application.HostServices;

public class ApplicationServicesModule extends AbstractModule {
    private final ApplicationServices applicationServices;

    public ApplicationServicesModule(final HostServices hostServices) {
        this.applicationServices = new ApplicationServices(hostServices);
    }

    @Override
    protected void configure() {
        bind(ApplicationServices.class).toInstance(applicationServices);
    }
}
