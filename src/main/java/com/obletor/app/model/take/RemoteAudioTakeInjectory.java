/*
 * Builds RemoteAudioTake objects and pulls an AudioConfiguration from a Guice provider on each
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
public class RemoteAudioTakeInjectory {

    /**
     * A Provider rather than an instance, so the configuration is resolved for each take.
     */
    private final Provider<AudioConfiguration> audioConfigurationProvider;
    
    @Inject
    public RemoteAudioTakeInjectory(final Provider<AudioConfiguration> audioConfigurationProvider) {
        this.audioConfigurationProvider = audioConfigurationProvider;
    }
    
    public RemoteAudioTake createTake(String guid, SampledAudioBuffer[] buffers) {
        return new RemoteAudioTake(guid, buffers, audioConfigurationProvider.get());
    }
    
    public RemoteAudioTake createTake(SampledAudioBuffer[] buffers) {
        return new RemoteAudioTake(buffers, audioConfigurationProvider.get());
    }
}
