/*
 * Constructs RemoteAudioTrackPart objects, with one method for new parts without a guid and one
 * for parts with a given guid. Both pass the shared take factory and fetch an AudioVault and an
 * AudioRunner from providers on every call.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.model.take.RemoteAudioTakeFactory;
import com.obletor.app.storage.audio.AudioVault;

@Singleton
public class RemoteAudioTrackPartInjectory {

    private final RemoteAudioTakeFactory takeFactory;
    /**
     * Providers are held instead of instances, so the vault and runner are resolved when each part
     * is created, scoped however Guice binds them.
     */
    private final Provider<AudioVault> audioVaultProvider;
    private final Provider<AudioRunner> audioRunnerProvider;

    @Inject
    public RemoteAudioTrackPartInjectory(RemoteAudioTakeFactory takeFactory,
                                         Provider<AudioVault> audioVaultProvider,
                                         Provider<AudioRunner> audioRunnerProvider) {

        this.takeFactory = takeFactory;
        this.audioVaultProvider = audioVaultProvider;
        this.audioRunnerProvider = audioRunnerProvider;
    }

    public RemoteAudioTrackPart createTrackPart() {
        return new RemoteAudioTrackPart(takeFactory, audioVaultProvider.get(), audioRunnerProvider.get());
    }

    /**
     * RemoteAudioTrackPartFactory uses this overload when restoring from a DTO, so that the part
     * keeps its saved id.
     */
    public RemoteAudioTrackPart createTrackPart(String guid) {
        return new RemoteAudioTrackPart(guid, takeFactory, audioVaultProvider.get(), audioRunnerProvider.get());
    }
}
