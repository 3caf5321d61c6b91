/*
 * Binds the given splash screen to its class, so anything the main injector creates receives the
 * same SplashScreen the launcher already built.
 */
package com.obletor.app.main;

import com.google.inject.AbstractModule;
import com.obletor.app.ui.view.logo.SplashScreen;

public class ApplicationModule extends AbstractModule {

    private final SplashScreen splashScreen;

    public ApplicationModule(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    protected void configure() {
        bind(SplashScreen.class).toInstance(splashScreen);
    }
}
