/*
 * MIDI track whose parts are built from saved MidiTrackPartDto data by a
 * RemoteMidiTrackPartFactory, mirroring the audio track. The constructor forwards the play buffer
 * factory, synth generator factory, instrument, audio configuration and part factory to MidiTrack.
 * A visit goes to the track first and then to its parts.
 */
package com.obletor.app.model.track.remote;

import com.obletor.app.audio.buffer.MidiPlayBufferFactory;
import com.obletor.app.audio.buffer.SynthAudioGeneratorFactory;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.SynthInstrument;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.core.dto.project.MidiTrackPartDto;

import java.util.List;

public class RemoteMidiTrack extends MidiTrack<RemoteMidiTrackPart, RemoteMidiTake> {

    /**
     * This is the same part factory passed to the superclass, kept so the DTO overloads can reach
     * its DTO-taking createTrackPart.
     */
    private final RemoteMidiTrackPartFactory trackPartFactory;

    public RemoteMidiTrack(String guid, List<String> audioOutputs, AudioLocation location,
                           RemoteMidiTrackPartFactory trackPartFactory,
                           MidiPlayBufferFactory midiPlayBufferFactory,
                           SynthAudioGeneratorFactory synthAudioGeneratorFactory,
                           SynthInstrument synthInstrument,
                           AudioConfiguration audioConfiguration) {
        super(guid, audioOutputs, location, midiPlayBufferFactory, synthAudioGeneratorFactory, synthInstrument,
                trackPartFactory, audioConfiguration);
        this.trackPartFactory = trackPartFactory;
    }

    public void addTrackPart(MidiTrackPartDto trackPartDto, Part part) {
        RemoteMidiTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        // The part is configured for the Part before it is stored, so the track never holds it
        // unconfigured.
        trackPart.configureForPart(part);
        addTrackPart(trackPart);
    }

    /**
     * Unlike the overload above, this skips configureForPart and stores the part as restored.
     */
    public void addTrackPart(MidiTrackPartDto trackPartDto) {
        RemoteMidiTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        addTrackPart(trackPart);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // The visitor sees the track before its parts.
        visitor.visit(this);
        visitTrackParts(visitor);
    }

    @Override
    public void addPart(Part part) {
        // A new Part is handled by the inherited configureRemoteTrackPart, not by the DTO
        // overloads.
        configureRemoteTrackPart(part);
    }
}
