/*
 * MIDI track part that rebuilds RemoteMidiTake objects from saved MidiTakeDto data. The notes come
 * either from the caller or from the inherited MIDI vault. They are wrapped in a
 * ReadOnlyMidiSequence built with the take's timing and then bound to the part's timing. The take
 * factory then makes the take, which is handed to the inherited restoreTake(take).
 */
package com.obletor.app.model.track.remote;

import com.obletor.app.audio.midi.ReadOnlyMidiSequence;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.take.RemoteMidiTakeFactory;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.storage.midi.MidiData;
import com.obletor.app.storage.midi.MidiVault;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;

public class RemoteMidiTrackPart extends MidiTrackPart<RemoteMidiTake> {

    private final RemoteMidiTakeFactory midiTakeFactory;

    /**
     * This constructor has no guid and is used for new parts; the guid constructor is used when
     * restoring from a DTO.
     */
    public RemoteMidiTrackPart(MidiVault vault,
                               RemoteMidiTakeFactory midiTakeFactory) {
        super(vault);
        this.midiTakeFactory = midiTakeFactory;
    }

    public RemoteMidiTrackPart(String guid,
                               MidiVault midiVault,
                               RemoteMidiTakeFactory midiTakeFactory) {
        super(guid, midiVault);
        this.midiTakeFactory = midiTakeFactory;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        // The visitor sees this part before the superclass continues the visit.
        super.accept(visitor);
    }

    public RemoteMidiTake restoreTake(MidiTakeDto midiTakeDto, List<MidiNoteDto> noteList) {
        // The timing is read from the take's current format, so the notes are interpreted in the
        // timing they were saved with.
        TimingDto takeTiming = midiTakeDto.getCurrentFormat().getTiming();
        ReadOnlyMidiSequence midiSequence = new ReadOnlyMidiSequence(noteList, takeTiming, 0);
        // The sequence is bound to the inherited trackPartTiming before the take is created, so
        // the take factory receives an already bound sequence.
        midiSequence.bindTiming(trackPartTiming);
        RemoteMidiTake midiTake = midiTakeFactory.createMidiTake(midiTakeDto, midiSequence);
        restoreTake(midiTake);
        return midiTake;
    }

    /**
     * This overload follows the same steps, except the notes come from the loaded MidiData and the
     * take is not returned.
     */
    public void restoreTake(MidiTakeDto midiTakeDto) {
        MidiData midiData = midiVault.load(midiTakeDto);
        TimingDto takeTiming = midiTakeDto.getCurrentFormat().getTiming();
        ReadOnlyMidiSequence midiSequence = new ReadOnlyMidiSequence(midiData.getNoteList(), takeTiming, 0);
        midiSequence.bindTiming(trackPartTiming);
        RemoteMidiTake midiTake = midiTakeFactory.createMidiTake(midiTakeDto, midiSequence);
        restoreTake(midiTake);
    }
}
