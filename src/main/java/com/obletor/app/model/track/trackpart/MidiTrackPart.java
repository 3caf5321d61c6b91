/*
 * MIDI track part that stores takes in the inherited list and makes each added or restored take
 * current. Every crossfader request gets the one NonCrossfader created with the instance. Unlike
 * the audio variant, it gives its takes no timing.
 */
package com.obletor.app.model.track.trackpart;

import com.obletor.app.audio.crossfade.NonCrossfader;
import com.obletor.app.model.take.Take;
import com.obletor.app.storage.midi.MidiVault;

public abstract class MidiTrackPart<TakeT extends Take> extends TrackPart<TakeT> {

    protected final MidiVault midiVault;
    private final NonCrossfader crossfader = new NonCrossfader();

    public MidiTrackPart(MidiVault midiVault) {
        this.midiVault = midiVault;
    }

    public MidiTrackPart(String guid, MidiVault midiVault) {
        super(guid);
        this.midiVault = midiVault;
    }
    public void addTake(TakeT midiTake) {
        takeList.addEntityAndId(midiTake);
        takeList.setCurrent(midiTake);
    }

    public void restoreTake(TakeT take) {
        takeList.addEntityOnly(take);
        takeList.setCurrent(take);
    }

    @Override
    public NonCrossfader getCrossfader() {
        return crossfader;
    }
}
