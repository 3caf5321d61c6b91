/*
 * Builds OwnerAudioTrackPart instances from injected collaborators. The take factory and the
 * recorder factory are held once and passed to every part. A vault and a runner are drawn from
 * their providers on each call. One overload leaves the part's identity to its constructor; the
 * other passes a given id through unchanged.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.model.take.OwnerAudioTakeFactory;
import com.obletor.app.storage.audio.AudioVault;

@Singleton
public class OwnerAudioTrackPartInjectory {

    private final OwnerAudioTakeFactory takeFactory;
    /**
     * Held as a provider rather than an instance, so each part gets whatever AudioVault the
     * binding yields at the moment the part is created.
     */
    private final Provider<AudioVault> audioVaultProvider;
    private final Provider<AudioRunner> audioRunnerProvider;
    private final OwnerAudioTrackPartRecorderInjectory audioTrackPartRecorderInjectory;

    @Inject
    public OwnerAudioTrackPartInjectory(
            OwnerAudioTakeFactory takeFactory,
            Provider<AudioVault> audioVaultProvider,
            Provider<AudioRunner> audioRunnerProvider,
            OwnerAudioTrackPartRecorderInjectory audioTrackPartRecorderInjectory) {
        this.takeFactory = takeFactory;
        this.audioVaultProvider = audioVaultProvider;
        this.audioRunnerProvider = audioRunnerProvider;
        this.audioTrackPartRecorderInjectory = audioTrackPartRecorderInjectory;
    }

    /**
     * Calls the constructor that takes no id, so the part's identity is decided by
     * OwnerAudioTrackPart.
     */
    public OwnerAudioTrackPart createTrackPart() {
        return new OwnerAudioTrackPart(
                takeFactory,
                audioVaultProvider.get(),
                audioRunnerProvider.get(),
                audioTrackPartRecorderInjectory);
    }

    /**
     * Wired the same way as the overload without an id, except that the given id is handed to the
     * part as is.
     */
    public OwnerAudioTrackPart createTrackPart(String id) {
        return new OwnerAudioTrackPart(
                id,
                takeFactory,
                audioVaultProvider.get(),
                audioRunnerProvider.get(),
                audioTrackPartRecorderInjectory);
    }
}
