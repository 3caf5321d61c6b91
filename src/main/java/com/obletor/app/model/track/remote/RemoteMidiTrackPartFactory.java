/*
 * Singleton factory for RemoteMidiTrackPart with two paths. The first makes a new part for a track
 * and a Part, named and linked by ids copied from both. The second makes a part restored from a
 * MidiTrackPartDto. The bare instances come from the injectory, and the superclass receives the
 * project context, profile control and system time.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.TrackPartFactory;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class RemoteMidiTrackPartFactory
        extends TrackPartFactory<RemoteMidiTrackPart, RemoteMidiTake> {

    private final RemoteMidiTrackPartInjectory remoteMidiTrackPartInjectory;
    /**
     * One SaveStateRestore is shared by every DTO restore this singleton performs.
     */
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public RemoteMidiTrackPartFactory(RemoteMidiTrackPartInjectory trackPartInjectory,
                                      ProjectContext projectContext,
                                      ProfileControl profileControl,
                                      SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.remoteMidiTrackPartInjectory = trackPartInjectory;
    }

    @Override
    public RemoteMidiTrackPart createTrackPart(Track<RemoteMidiTrackPart, RemoteMidiTake> track,
                                               Part part) {
        // A new part is built without a guid, unlike the DTO path below.
        RemoteMidiTrackPart trackPart = remoteMidiTrackPartInjectory.createTrackPart();
        // For example, track "Keys" and part "Chorus" give the name "Keys - Chorus".
        String name = track.getName() + " - " + part.getName();
        trackPart.setName(name);
        trackPart.setPartId(part.getId());
        trackPart.setTrackId(track.getId());
        // The project and owner ids come from the track, not the Part, so the new part belongs to
        // the track's owner.
        trackPart.setProjectId(track.getProjectId());
        trackPart.setOwnerId(track.getOwnerId());
        return trackPart;
    }

    public RemoteMidiTrackPart createTrackPart(MidiTrackPartDto dto) {
        RemoteMidiTrackPart remoteTrackPart =
                remoteMidiTrackPartInjectory.createTrackPart(dto.getId());
        restore.apply(dto, remoteTrackPart);
        return remoteTrackPart;
    }
}
