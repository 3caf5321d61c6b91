/*
 * A MIDI track that adds an editing mode on top of MidiTrack. While editing is on, playback and
 * take checks prefer the working sequence in a track part's editor over its stored take. They fall
 * back to the parent's behaviour when the editor holds no sequence. Track parts are built by
 * OwnerMidiTrackPartFactory, either from a DTO alone or from a DTO plus a Part the new track part
 * is configured for before it is added. Visiting covers the track first and then its parts.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.audio.buffer.MidiPlayBufferFactory;
import com.obletor.app.audio.buffer.SynthAudioGeneratorFactory;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.SynthInstrument;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class OwnerMidiTrack extends MidiTrack<OwnerMidiTrackPart, OwnerMidiTake>
        implements OwnerTrack<OwnerMidiTrackPart, OwnerMidiTake> {

    /**
     * Off by default. It is a JavaFX property so views can bind to the mode.
     */
    private final BooleanProperty editing = new SimpleBooleanProperty(false);

    /**
     * Kept here as well as passed to the parent, because the DTO-based addTrackPart overloads
     * build parts with it.
     */
    private final OwnerMidiTrackPartFactory trackPartFactory;

    public OwnerMidiTrack(
            List<String> audioOutputs,
            AudioLocation audioLocation,
            OwnerMidiTrackPartFactory trackPartFactory,
            MidiPlayBufferFactory midiPlayBufferFactory,
            SynthAudioGeneratorFactory synthAudioGeneratorFactory,
            SynthInstrument synthInstrument,
            AudioConfiguration audioConfiguration) {
        super(
                audioOutputs,
                audioLocation,
                midiPlayBufferFactory,
                synthAudioGeneratorFactory,
                synthInstrument,
                trackPartFactory,
                audioConfiguration);
        this.trackPartFactory = trackPartFactory;
    }

    public OwnerMidiTrack(
            String guid,
            List<String> audioOutputs,
            AudioLocation audioLocation,
            OwnerMidiTrackPartFactory trackPartFactory,
            MidiPlayBufferFactory midiPlayBufferFactory,
            SynthAudioGeneratorFactory synthAudioGeneratorFactory,
            SynthInstrument synthInstrument,
            AudioConfiguration audioConfiguration) {
        super(
                guid,
                audioOutputs,
                audioLocation,
                midiPlayBufferFactory,
                synthAudioGeneratorFactory,
                synthInstrument,
                trackPartFactory,
                audioConfiguration);
        this.trackPartFactory = trackPartFactory;
    }

    /**
     * Delegates entirely to configureOwnerTrackPart and does not call the parent's addPart.
     */
    @Override
    public void addPart(Part part) {

        configureOwnerTrackPart(part);
    }

    /**
     * The track part is configured for the given Part before addTrackPart registers it, so it is
     * already tied to that part once added.
     */
    public void addTrackPart(OwnerMidiTrackPartDto trackPartDto, Part part) {

        OwnerMidiTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        trackPart.configureForPart(part);
        addTrackPart(trackPart);
    }

    /**
     * Adds the track part without calling configureForPart, so it is not tied to any Part here.
     */
    public void addTrackPart(OwnerMidiTrackPartDto trackPartDto) {

        OwnerMidiTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        addTrackPart(trackPart);
    }

    /**
     * The track is visited before its track parts, so a visitor sees the owning track first.
     */
    @Override
    public void accept(ProjectVisitor visitor) {

        visitor.visit(this);
        visitTrackParts(visitor);
    }

    /**
     * Example: with editing on and an editor holding a sequence, that editor sequence is returned.
     * With editing off, or with an editor that has no sequence, the parent's sequence for the part
     * is returned.
     */
    @Override
    protected MidiSequence getCurrentSequence(String partId) {

        OwnerMidiTrackPart trackPart = getTrackPartByPartId(partId);

        if (isEditing()) {

            OwnerMidiTrackPartEditor trackPartEditor = trackPart.getTrackPartEditor();
            if (trackPartEditor.isSequencePresent()) {
                return trackPartEditor.getSequence();
            }
        }

        return super.getCurrentSequence(partId);
    }

    public boolean isEditing() {
        return editing.get();
    }

    public BooleanProperty editingProperty() {
        return editing;
    }

    public void setEditing(boolean isEditing) {
        this.editing.set(isEditing);
    }

    /**
     * True when the part exists and either editing is on with an editor sequence present, or the
     * part has a current take. For an unknown part id, getTrackPartByPartId yielding null makes
     * the result false.
     */
    @Override
    public boolean hasTakeForPartId(String partId) {

        OwnerMidiTrackPart trackPart = getTrackPartByPartId(partId);

        return trackPart != null &&
                ((editing.get() && trackPart.getTrackPartEditor().isSequencePresent()) || trackPart.getCurrentTake() != null);
    }
}
