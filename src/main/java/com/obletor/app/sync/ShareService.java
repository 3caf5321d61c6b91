/*
 * Sends one entity change to one remote peer as a peer message. The message type is chosen from
 * the change type and its DTO, and the message carries the change's DTO and data buffers. Progress
 * and success callbacks run the caller's activity hook and log, and failure runs the caller's
 * failure hook. The built message goes to the peer connection looked up by the remote id.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.history.EntityChange;
import com.obletor.app.model.history.EntityChangeMessageTypes;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.util.ProgressConsumer;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ShareService {
    private final PeerComm peerComm;
    /**
     * Created per service instance; maps a change type and DTO to the message type string used in
     * the message and in every log line.
     */
    private final EntityChangeMessageTypes changeMessageTypes = new EntityChangeMessageTypes();
    private static final Logger LOG = LoggerFactory.getLogger(ShareService.class);

    @Inject
    public ShareService(PeerComm peerComm){
        this.peerComm = peerComm;
    }

    /**
     * Send an entity change, with its data buffers, to the indicated remote peer.
     */
    public void shareChange(EntityChange change, String remoteId, Runnable onActivity, Runnable onFailure) {
        ChangeDto dto = change.getDto();
        String changeMessageType = changeMessageTypes.getTypeForChange(change.getChangeType(), dto);
        // The callbacks close over the caller's runnables, so the caller's onActivity and
        // onFailure hooks are what the transfer reports back to.
        SendMessage message =
                SendMessage.createSendMessage()
                        .type(changeMessageType)
                        .dto(dto)
                        .dataBuffers(change.getDataBuffers())
                        .onProgress(Optional.of(
                                (ProgressConsumer) (v, t) -> {
                                    // Runs on every progress callback, before the sampling check,
                                    // so the caller sees activity even when nothing is logged.
                                    onActivity.run();
                                    // Log some progress events
                                    if (v % 10 == 0) {
                                        // Integer percent of v out of t; for example v=50, t=200
                                        // gives 5000/200 = 25, logged as "25% complete".
                                        long percentComplete = v * 100 / t;
                                        logDtoShareEvent(String.format("%d%% complete", percentComplete),
                                                changeMessageType, dto, remoteId);
                                    }
                                }))
                        .onSuccess(Optional.of(
                                (Runnable) () -> {
                                    // On success the send is logged first and then reported as
                                    // activity, just as progress callbacks report it.
                                    logDtoShareEvent("Sent", changeMessageType, dto, remoteId);
                                    onActivity.run();
                                }))
                        .onFailure(Optional.of(
                                (Runnable) () -> onFailure.run()))
                        .build();

        // Logged before the hand-off, so "Sending" appears ahead of any progress or result lines.
        logDtoShareEvent("Sending", changeMessageType, dto, remoteId);
        sendPeerMessage(message, remoteId);
    }

    private void logDtoShareEvent(String event, String changeMessageType, ChangeDto dto, String remoteId) {
        LOG.info("{} {} for entityId={} name={} to={}",
                event, changeMessageType, dto.getId(), dto.getName(), remoteId);
    }

    /**
     * The peer connection is looked up fresh on each send from the given id.
     */
    private void sendPeerMessage(SendMessage message, String musicianId) {
        PeerConnect peerConnect = peerComm.getPeerConnect(musicianId);
        peerConnect.sendMessage(message);
    }
}
