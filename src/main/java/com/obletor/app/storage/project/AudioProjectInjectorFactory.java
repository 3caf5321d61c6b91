/*
 * Builds a fresh Guice child injector for an audio project on each call, layering
 * AudioProjectGuiceModule over the application injector so the project's bindings can also resolve
 * the shared application bindings.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProjectGuiceModule;

@Singleton
public class AudioProjectInjectorFactory {

    private final Injector injector;

    @Inject
    public AudioProjectInjectorFactory(Injector injector) {
        this.injector = injector;
    }

    public Injector createAudioProjectInjector() {
        return injector.createChildInjector(new AudioProjectGuiceModule());
    }
}
