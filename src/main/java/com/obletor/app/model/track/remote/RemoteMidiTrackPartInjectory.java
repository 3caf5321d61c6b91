/*
 * Constructs RemoteMidiTrackPart objects for new parts without a guid and for parts with a given
 * guid. Both pass the shared take factory and fetch a MidiVault from its provider on every call.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.take.RemoteMidiTakeFactory;
import com.obletor.app.storage.midi.MidiVault;

@Singleton
public class RemoteMidiTrackPartInjectory {

    /**
     * A provider is held so the vault is resolved when each part is created, scoped however Guice
     * binds it.
     */
    private final Provider<MidiVault> midiVaultProvider;
    private final RemoteMidiTakeFactory takeFactory;

    @Inject
    public RemoteMidiTrackPartInjectory(Provider<MidiVault> midiVaultProvider,
                                        RemoteMidiTakeFactory takeFactory) {
        this.midiVaultProvider = midiVaultProvider;
        this.takeFactory = takeFactory;
    }

    public RemoteMidiTrackPart createTrackPart() {
        return new RemoteMidiTrackPart(midiVaultProvider.get(), takeFactory);
    }

    /**
     * RemoteMidiTrackPartFactory uses this overload when restoring from a DTO, so that the part
     * keeps its saved id.
     */
    public RemoteMidiTrackPart createTrackPart(String guid) {
        return new RemoteMidiTrackPart(guid, midiVaultProvider.get(), takeFactory);
    }
}
