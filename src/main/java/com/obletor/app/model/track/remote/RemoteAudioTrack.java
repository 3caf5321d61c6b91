/*
 * Audio track whose parts are built from saved AudioTrackPartDto data by a
 * RemoteAudioTrackPartFactory and then stored through the inherited addTrackPart. The same factory
 * is passed to the AudioTrack superclass and also kept here for the DTO overloads. A visit goes to
 * the track first and then to its parts.
 */
package com.obletor.app.model.track.remote;

import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.core.dto.project.AudioTrackPartDto;

import java.util.List;

public class RemoteAudioTrack
        extends AudioTrack<RemoteAudioTrackPart, RemoteAudioTake> {

    /**
     * This is the same instance given to the superclass constructor, kept so the DTO overloads can
     * call its DTO-taking createTrackPart.
     */
    private final RemoteAudioTrackPartFactory trackPartFactory;

    public RemoteAudioTrack(String id, List<String> outputChannels,
                            RemoteAudioTrackPartFactory trackPartFactory,
                            AudioLocation location) {

        super(id, outputChannels, location, trackPartFactory);
        this.trackPartFactory = trackPartFactory;
    }

    public void addTrackPart(AudioTrackPartDto trackPartDto, Part part) {
        RemoteAudioTrackPart trackPart =
                trackPartFactory.createTrackPart(trackPartDto);
        // The part is tied to the Part before it is stored, so the track never holds it
        // unconfigured.
        trackPart.configureForPart(part);
        addTrackPart(trackPart);
    }

    /**
     * Unlike the two-argument overload, this skips configureForPart and stores the part exactly as
     * restored from the DTO.
     */
    public void addTrackPart(AudioTrackPartDto trackPartDto) {
        RemoteAudioTrackPart trackPart =
                trackPartFactory.createTrackPart(trackPartDto);
        addTrackPart(trackPart);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // The visitor sees the track itself before any of its parts.
        visitor.visit(this);
        visitTrackParts(visitor);
    }

    @Override
    public void addPart(Part part) {
        // Handling of a new Part is left to the inherited configureRemoteTrackPart; the DTO
        // overloads above are not used here.
        configureRemoteTrackPart(part);
    }
}
