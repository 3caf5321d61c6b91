/*
 * Builds OwnerAudioTake objects and pulls an AudioConfiguration from a Guice provider on each
 * call, so each take gets the configuration current when it is created. The guid overload keeps a
 * given id, while the other leaves the id to ProjectEntity's constructor without an id.
 */
package com.obletor.app.model.take;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;

@Singleton
public class OwnerAudioTakeInjectory {

    /**
     * A Provider rather than an instance, so the configuration is resolved for each take instead
     * of once at injection.
     */
    private final Provider<AudioConfiguration> audioConfigurationProvider;
    
    @Inject
    public OwnerAudioTakeInjectory(final Provider<AudioConfiguration> audioConfigurationProvider) {
        this.audioConfigurationProvider = audioConfigurationProvider;
    }
    
    public OwnerAudioTake createTake(String guid, SampledAudioBuffer[] buffers) {
        return new OwnerAudioTake(guid, buffers, audioConfigurationProvider.get());
    }
    
    public OwnerAudioTake createTake(SampledAudioBuffer[] buffers) {
        return new OwnerAudioTake(buffers, audioConfigurationProvider.get());
    }
}
