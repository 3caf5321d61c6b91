/*
 * A concrete MidiSequence with no public add or remove methods. It is built once from a note list
 * and timing.
 */
package com.obletor.app.audio.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;

public class ReadOnlyMidiSequence extends MidiSequence {
    public ReadOnlyMidiSequence(List<MidiNoteDto> noteList,
                                TimingDto takeTiming,
                                int crossfadeLength) {
        super(noteList, takeTiming, crossfadeLength);
    }
}
