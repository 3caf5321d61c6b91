/*
 * Builds RemoteMidiTrack instances either new from an id, name and outputs, or restored from a
 * saved MidiTrackDto. Both paths take the bare track from the injectory and then either set the
 * name or apply the saved state.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.MidiTrackDto;

import java.util.List;

@Singleton
public class RemoteMidiTrackFactory {

    private final RemoteMidiTrackInjectory remoteMidiTrackInjectory;
    /**
     * One SaveStateRestore is reused for every restore made by this singleton.
     */
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public RemoteMidiTrackFactory(RemoteMidiTrackInjectory remoteMidiTrackInjectory) {
        this.remoteMidiTrackInjectory = remoteMidiTrackInjectory;
    }

    public RemoteMidiTrack createRemoteMidiTrack(String id, String name, List<String> outputs) {
        RemoteMidiTrack remoteMidiTrack = remoteMidiTrackInjectory.createRemoteMidiTrack(id, outputs);
        // Only the name is set; everything else keeps the new track's starting state.
        remoteMidiTrack.setName(name);
        return remoteMidiTrack;
    }

    public RemoteMidiTrack createRemoteMidiTrack(MidiTrackDto trackDto, List<String> outputs) {
        RemoteMidiTrack remoteMidiTrack =
                remoteMidiTrackInjectory.createRemoteMidiTrack(trackDto.getId(), outputs);
        restore.apply(trackDto, remoteMidiTrack);
        return remoteMidiTrack;
    }
}
