/*
 * Singleton factory for RemoteAudioTrackPart with two paths. The first makes a new part for a
 * track and a Part, named and linked by ids copied from both. The second makes a part restored
 * from an AudioTrackPartDto. The bare instances come from the injectory, and the superclass
 * receives the project context, profile control and system time.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.TrackPartFactory;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class RemoteAudioTrackPartFactory
        extends TrackPartFactory<RemoteAudioTrackPart, RemoteAudioTake> {

    private final RemoteAudioTrackPartInjectory trackPartInjectory;
    /**
     * One SaveStateRestore is shared by every DTO restore this singleton performs.
     */
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public RemoteAudioTrackPartFactory(RemoteAudioTrackPartInjectory trackPartInjectory,
                                       ProjectContext projectContext,
                                       ProfileControl profileControl,
                                       SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.trackPartInjectory = trackPartInjectory;
    }

    @Override
    public RemoteAudioTrackPart createTrackPart(Track<RemoteAudioTrackPart, RemoteAudioTake> track,
                                                Part part) {

        // A new part is built without a guid, unlike the DTO path below.
        RemoteAudioTrackPart remoteTrackPart = trackPartInjectory.createTrackPart();
        // For example, track "Drums" and part "Verse" give the name "Drums - Verse".
        String name = track.getName() + " - " + part.getName();
        remoteTrackPart.setName(name);
        remoteTrackPart.setPartId(part.getId());
        remoteTrackPart.setTrackId(track.getId());
        // The project and owner ids come from the track, not the Part, so the new part belongs to
        // the track's owner.
        remoteTrackPart.setProjectId(track.getProjectId());
        remoteTrackPart.setOwnerId(track.getOwnerId());
        return remoteTrackPart;
    }

    public RemoteAudioTrackPart createTrackPart(AudioTrackPartDto dto) {
        RemoteAudioTrackPart remoteTrackPart =
                trackPartInjectory.createTrackPart(dto.getId());
        restore.apply(dto, remoteTrackPart);
        return remoteTrackPart;
    }


}
