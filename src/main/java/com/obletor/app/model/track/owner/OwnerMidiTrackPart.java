/*
 * A MIDI track part that captures and restores takes and connects them to a per-part editor.
 * Captured takes are named in sequence from a counter. Restored takes are loaded from the
 * MidiVault, wrapped in a read-only sequence bound to the part's timing, and registered through
 * restoreTake. Editing starts with editCurrentTake, which loads the current take, or an empty
 * sequence, into the editor. captureMidiTakeFromEditor turns any editor changes into a new take
 * and reloads the editor, while cancelEditorChanges hands the discard to the editor.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.EditableMidiSequence;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.ReadOnlyMidiSequence;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.OwnerMidiTakeFactory;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.storage.midi.MidiData;
import com.obletor.app.storage.midi.MidiVault;
import com.obletor.core.dto.project.MidiEncodingType;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTakeFormatDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class OwnerMidiTrackPart extends MidiTrackPart<OwnerMidiTake> {

    /**
     * Created in both constructors, so each part has its own editor.
     */
    private final OwnerMidiTrackPartEditor trackPartEditor;

    private final OwnerMidiTakeFactory midiTakeFactory;
    private final AudioConfiguration audioConfiguration;

    /**
     * Counts captured takes for naming. getCaptureCount and setCaptureCount let the count be read
     * and set from outside, so numbering can continue from a stored value.
     */
    private final AtomicInteger captureCount = new AtomicInteger();

    public OwnerMidiTrackPart(
            MidiVault midiVault,
            OwnerMidiTakeFactory midiTakeFactory,
            OwnerMidiTrackPartEditorInjectory trackPartEditorInjectory,
            AudioConfiguration audioConfiguration) {
        super(midiVault);
        this.midiTakeFactory = midiTakeFactory;
        this.audioConfiguration = audioConfiguration;
        this.trackPartEditor = trackPartEditorInjectory.createOwnerMidiTrackPartEditor();
    }

    public OwnerMidiTrackPart(
            String guid,
            MidiVault midiVault,
            OwnerMidiTakeFactory midiTakeFactory,
            OwnerMidiTrackPartEditorInjectory trackPartEditorInjectory,
            AudioConfiguration audioConfiguration) {
        super(guid, midiVault);
        this.midiTakeFactory = midiTakeFactory;
        this.audioConfiguration = audioConfiguration;
        this.trackPartEditor = trackPartEditorInjectory.createOwnerMidiTrackPartEditor();
    }

    public OwnerMidiTake captureMidiTake(
            MidiSequence sequence,
            MidiTakeFormatDto midiTakeFormatDto) {

        // The counter is incremented before formatting, so the first capture is named "Take 1".
        // After setCaptureCount(4), the next capture is named "Take 5".
        String name = String.format("Take %d", captureCount.incrementAndGet());

        OwnerMidiTake take = midiTakeFactory.createMidiTake(
                name,
                getTrackId(),
                getId(),
                midiTakeFormatDto,
                sequence);

        // New captures go through addTake. Takes loaded from saved data go through restoreTake
        // instead.
        addTake(take);

        return take;
    }

    public void restoreTake(MidiTakeDto midiTakeDto) {

        MidiData midiData = midiVault.load(midiTakeDto);

        MidiTakeFormatDto format = midiTakeDto.getCurrentFormat();

        TimingDto takeTiming = format.getTiming();

        // The crossfade length comes from the current audio configuration, not from the saved
        // take.
        int crossfadeLength = audioConfiguration.getCrossfadeLength();
        ReadOnlyMidiSequence midiSequence = new ReadOnlyMidiSequence(
                midiData.getNoteList(),
                takeTiming,
                crossfadeLength);

        // Built with the take's saved timing, then bound to trackPartTiming in the same way as the
        // empty sequence in editCurrentTake.
        midiSequence.bindTiming(trackPartTiming);

        OwnerMidiTake midiTake = midiTakeFactory.createMidiTake(midiTakeDto, midiSequence);

        restoreTake(midiTake);
    }

    public OwnerMidiTrackPartEditor getTrackPartEditor() {
        return trackPartEditor;
    }

    /**
     * With no current take, the editor gets an empty sequence built from the part's present timing
     * and bound to it. That way the editor always has a sequence to work on.
     */
    public EditableMidiSequence editCurrentTake() {

        OwnerMidiTake take = getCurrentTake();
        if (take != null) {
            trackPartEditor.setSequence(take.getSequence());
        } else {
            int crossfadeLength = audioConfiguration.getCrossfadeLength();
            ReadOnlyMidiSequence sequence = new ReadOnlyMidiSequence(List.of(), trackPartTiming.getValue(), crossfadeLength);
            sequence.bindTiming(trackPartTiming);
            trackPartEditor.setSequence(sequence);
        }

        return trackPartEditor.getSequence();
    }

    /**
     * When captureAndResetChanges yields an empty Optional, no take is made. The format records
     * the part's timing at capture time with standard encoding.
     */
    public void captureMidiTakeFromEditor() {

        Optional<EditableMidiSequence> sequence = trackPartEditor.captureAndResetChanges();

        MidiTakeFormatDto takeFormatDto = MidiTakeFormatDto.builder()
                .timing(trackPartTiming.get())
                .encoding(MidiEncodingType.STANDARD)
                .build();

        sequence.ifPresent(s -> captureMidiTake(s, takeFormatDto));

        // Runs whether or not a take was captured, so the editor is reloaded from whatever is now
        // the current take.
        editCurrentTake();
    }

    public void cancelEditorChanges() {
        trackPartEditor.cancelChanges();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        super.accept(visitor);
    }

    /**
     * Beyond the parent's listeners, this also detaches the editor from its take display.
     */
    @Override
    public void clearViewListeners() {
        super.clearViewListeners();

        trackPartEditor.clearTakeDisplayInterface();
    }

    public int getCaptureCount() {
        return captureCount.get();
    }

    public void setCaptureCount(int captureCount) {
        this.captureCount.set(captureCount);
    }
}
