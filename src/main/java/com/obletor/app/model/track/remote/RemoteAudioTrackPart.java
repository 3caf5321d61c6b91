/*
 * Audio track part that rebuilds RemoteAudioTake objects from saved AudioTakeDto data. A take is
 * made by the take factory from audio buffers, which either come from the caller or are loaded
 * from the inherited audio vault. It is then handed to the inherited restoreTake(take). A visit
 * reaches this part before the superclass continues it.
 */
package com.obletor.app.model.track.remote;

import com.obletor.app.audio.buffer.PlayBuffer;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteAudioTakeFactory;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.core.dto.project.AudioTakeDto;

public class RemoteAudioTrackPart extends AudioTrackPart<RemoteAudioTake> {

    private final RemoteAudioTakeFactory takeFactory;

    public RemoteAudioTrackPart(String guid,
                                RemoteAudioTakeFactory takeFactory,
                                AudioVault audioVault,
                                AudioRunner audioRunner) {

        super(guid, audioVault, audioRunner);
        this.takeFactory = takeFactory;
    }

    /**
     * This constructor has no guid and is used for new parts; the guid constructor above is used
     * when a part is restored from a DTO.
     */
    public RemoteAudioTrackPart(RemoteAudioTakeFactory takeFactory,
                                AudioVault audioVault,
                                AudioRunner audioRunner) {

        super(audioVault, audioRunner);
        this.takeFactory = takeFactory;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        // The visitor sees this part before the superclass carries on with the rest of the visit.
        super.accept(visitor);
    }

    /**
     * This overload is for callers that already hold the buffers: it skips the vault load and
     * returns the restored take.
     */
    public RemoteAudioTake restoreTake(AudioTakeDto takeDto, PlayBuffer... payloadBuffers) {
        RemoteAudioTake take = takeFactory.createTake(takeDto, payloadBuffers);
        restoreTake(take);
        return take;
    }

    @Override
    public void restoreTake(AudioTakeDto takeDto) {
        // vault is the AudioVault given to the superclass constructor; its loaded result supplies
        // the buffers for this take.
        PlayBuffer[] buffers = vault.load(takeDto).getAudioBuffers();
        RemoteAudioTake take = takeFactory.createTake(takeDto, buffers);
        restoreTake(take);
    }
}
