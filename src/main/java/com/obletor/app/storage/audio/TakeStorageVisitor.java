/*
 * Saves takes while a project is walked. Each visit overload receives one concrete take type:
 * audio takes, whether owned or remote, go to the injected AudioVault, and MIDI takes, whether
 * owned or remote, go to the injected MidiVault. Because AudioVault.save skips takes whose file
 * already exists, visiting a project again writes only audio takes not yet stored.
 */
package com.obletor.app.storage.audio;

import com.google.inject.Inject;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.midi.MidiVault;

public class TakeStorageVisitor extends AbstractProjectVisitor {
    private final AudioVault audioVault;
    private final MidiVault midiVault;

    @Inject
    public TakeStorageVisitor(AudioVault audioVault, MidiVault midiVault) {
        this.audioVault = audioVault;
        this.midiVault = midiVault;
    }

    @Override
    public void visit(OwnerAudioTake take) throws StorageException {
        audioVault.save(take);
    }

    @Override
    public void visit(RemoteAudioTake take) throws StorageException {
        audioVault.save(take);
    }

    @Override
    public void visit(OwnerMidiTake take) throws StorageException {
        midiVault.save(take);
    }

    @Override
    public void visit(RemoteMidiTake take) throws StorageException {
        midiVault.save(take);
    }
}
