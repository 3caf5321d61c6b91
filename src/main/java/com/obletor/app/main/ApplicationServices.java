/*
 * Holds the JavaFX HostServices obtained at startup and passes document requests to it, such as
 * opening a URI in the system's default handler.
 */
package com.obletor.app.main;

import com.google.inject.Singleton;

import javafx.application.HostServices;

@Singleton
public class ApplicationServices {
    private final HostServices hostServices;

    public ApplicationServices(final HostServices hostServices) {
        this.hostServices = hostServices;
    }

    public HostServices getHostServices() {
        return hostServices;
    }

    public void showDocument(final String uri) {
        hostServices.showDocument(uri);
    }
}
