/*
 * Rebuilds RemoteAudioTake objects from saved DTOs only: each take keeps the DTO's id and gets its
 * state from SaveStateRestore, with no history record or change tracking.
 */
package com.obletor.app.model.take;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.AudioTakeDto;

@Singleton
public class RemoteAudioTakeFactory {

    private final RemoteAudioTakeInjectory takeInjectory;
    private final SaveStateRestore restore = new SaveStateRestore();
    
    @Inject
    public RemoteAudioTakeFactory(RemoteAudioTakeInjectory takeInjectory) {
        this.takeInjectory = takeInjectory;
    }

    /**
     * The varargs buffers set the channel count, so passing none yields a take with zero channels.
     */
    public RemoteAudioTake createTake(AudioTakeDto takeDto, SampledAudioBuffer... buffers) {
        RemoteAudioTake take = takeInjectory.createTake(takeDto.getId(), buffers);
        restore.apply(takeDto, take);
        return take;
    }
}
