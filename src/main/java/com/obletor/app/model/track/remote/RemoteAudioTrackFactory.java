/*
 * Builds RemoteAudioTrack instances in one of two ways: new with an id, name and outputs, or
 * restored from a saved AudioTrackDto. Both paths get the bare track from the injectory, which
 * supplies its shared dependencies, and differ only in how the remaining state is filled in.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.AudioTrackDto;

import java.util.List;

@Singleton
public class RemoteAudioTrackFactory {

    private final RemoteAudioTrackInjectory injectorFactory;
    /**
     * One SaveStateRestore is created with this singleton and reused for every restore.
     */
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public RemoteAudioTrackFactory(RemoteAudioTrackInjectory injectorFactory) {
        this.injectorFactory = injectorFactory;
    }

    public RemoteAudioTrack createRemoteAudioTrack(String id, String name,
                                                   List<String> outputs) {
        RemoteAudioTrack remoteAudioTrack = injectorFactory.createRemoteAudioTrack(id, outputs);
        // Only the name is set; all other state keeps whatever the new track starts with.
        remoteAudioTrack.setName(name);
        return remoteAudioTrack;
    }

    public RemoteAudioTrack createRemoteAudioTrack(AudioTrackDto trackDto, List<String> outputs) {
        RemoteAudioTrack remoteAudioTrack =
                injectorFactory.createRemoteAudioTrack(trackDto.getId(), outputs);
        restore.apply(trackDto, remoteAudioTrack);
        return remoteAudioTrack;
    }
}
