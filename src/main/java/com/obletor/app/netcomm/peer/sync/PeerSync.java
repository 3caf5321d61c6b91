/*
 * Tracks the sync and acknowledgement exchange with one peer. generateSyncMessage stamps each
 * outgoing sync with the next sequence number, the session id, the current user id and the local
 * send time, and queues it as waiting for an ack. receiveSyncAckMessage matches an ack by
 * sequence, records that sync as the last acked one, releases the first-ack latch, and drops it
 * together with every older unacked sync. isConnected waits for the first ack and then checks how
 * long ago the last acked sync was sent. The session id is copied into each message when it is
 * built, so messages generated before setSessionId carry null.
 */
package com.obletor.app.netcomm.peer.sync;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages synchronization protocol messages for peer connections.
 *
 */
public class PeerSync {

    /**
     * Multiplier on syncPeriod used both for the first-ack wait and for the staleness limit; with
     * the 2000 ms default both are 30000 ms.
     */
    private static final long TIMEOUT_FACTOR = 15L;

    private long syncPeriod = 2000L; // 2 second default sync period

    private final SystemTime systemTime;
    private final ProfileControl profileControl;
    /**
     * Sent syncs in send order, oldest first, that no ack has matched yet; the copy-on-write list
     * lets receiveSyncAckMessage iterate a snapshot while new messages are added.
     */
    private final List<SyncMessage> waitingForAck = new CopyOnWriteArrayList<>();
    private final AtomicReference<Optional<SyncMessage>> lastAckedSyncMessage = new AtomicReference<>(Optional.empty());
    private final AtomicReference<Optional<SyncMessage>> lastSentSyncMessage = new AtomicReference<>(Optional.empty());
    /** Flag is set if at least one Sync has been fully confirmed (received Sync Ack) with the peer **/
    private final CountDownLatch firstSyncAckReceived = new CountDownLatch(1);

    /**
     * Starts at 1 and grows by one for each generated message; acks are matched against it.
     */
    private int sequence = 1;
    private String sessionId;

    private static final Logger LOG = LoggerFactory.getLogger(PeerSync.class);


    @Inject
    public PeerSync(ProfileControl profileControl, SystemTime systemTime) {
        this.profileControl = profileControl;
        this.systemTime = systemTime;
    }


    public SyncMessage generateSyncMessage() {
        // The post-increment gives this message the current value, so the first sync carries
        // sequence 1 and the field then holds 2.
        SyncMessage syncMessage = SyncMessage.create()
                .sequence(sequence++)
                .sessionId(sessionId)
                .userId(profileControl.getCurrentUserId())
                .timestamp(systemTime.currentTimeMillis())
                .build();

        // Queued before returning so an ack for this message can be matched as soon as it arrives.
        waitingForAck.add(syncMessage);
        lastSentSyncMessage.set(Optional.of(syncMessage));

        return syncMessage;
    }

    /**
     * Receives a sync ack message
     * @param syncAck The received acknowledgement
     */
    public void receiveSyncAckMessage(SyncAckMessage syncAck) {
        // Matches are collected here and removed afterwards because the copy-on-write iterator
        // cannot remove elements.
        List<SyncMessage> removeList = new ArrayList<>();
        for (ListIterator<SyncMessage> waitingIterator = waitingForAck.listIterator(); waitingIterator.hasNext(); ) {
            SyncMessage waitingSyncMessage = waitingIterator.next();

            // Only the sequence is compared; the ack's session id is logged but not checked.
            if (syncAck.getSequence() == waitingSyncMessage.getSequence()) {
                LOG.debug("SYNC_ACK session={} sequence={}", syncAck.getSessionId(), syncAck.getSequence());
                lastAckedSyncMessage.set(Optional.of(waitingSyncMessage));

                // Indicate at least one sync has been received (if not already)
                if (firstSyncAckReceived.getCount() > 0) {
                    firstSyncAckReceived.countDown();
                }

                removeList.add(waitingSyncMessage);
                // Back up iterator past the current element
                waitingIterator.previous();

                // Drop any prior sent SYNC messages that did not receive an response
                while (waitingIterator.hasPrevious()) {
                    // After backing up past the match, each earlier element is an older sync that
                    // got no ack: with waiting [3, 4, 5] and an ack for 4, 4 and 3 are removed and
                    // 5 stays.
                    SyncMessage previous = waitingIterator.previous();
                    LOG.debug("Dropping no-ack SYNC session={} sequence={}", previous.getSessionId(), previous.getSequence());
                    removeList.add(previous);
                }
                // Newer syncs after the match stay queued for their own acks.
                break;
            }
        }
        // An ack that matches nothing leaves the list and the last-acked record unchanged.
        waitingForAck.removeAll(removeList);
    }

    public long getSendTimeOfLastAckedSync() {
        // Returns the local send time of the acked sync, not when its ack arrived, or 0 before any
        // ack.
        return lastAckedSyncMessage.get().map(s -> s.getTimestamp()).orElse(0L);
    }

    public long getSendTimeOfLastSync() {
        return lastSentSyncMessage.get().map(s -> s.getTimestamp()).orElse(0L);
    }

    public boolean isConnected() {
        try {
            // Returns at once after the first ack; before that it blocks the caller up to
            // syncPeriod * 15 ms and then reports not connected.
            if (firstSyncAckReceived.await(syncPeriod * TIMEOUT_FACTOR, TimeUnit.MILLISECONDS)) {
                if (lastAckReceiveWithinTimeout()) {
                    return true;
                }
                LOG.debug("SYNC_ACK timeout for session {}.", sessionId);
                return false;
            } else {
                LOG.debug("Waiting for first SYNC_ACK for session {}.", sessionId);
                return false;
            }
        } catch (InterruptedException ex) {
            // An interrupted wait is reported as not connected.
            return false;
        }
    }

    private boolean lastAckReceiveWithinTimeout() {
        // With the 2000 ms period the limit is 30000 ms: a last acked sync sent at 100000 counts
        // as live at 125000 but not at 131000.
        return (systemTime.currentTimeMillis() - getSendTimeOfLastAckedSync()) < (syncPeriod * TIMEOUT_FACTOR);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The int millis are widened to long and change both the first-ack wait and the staleness
     * limit.
     */
    public void setSyncPeriod(int syncPeriodMillis) {
        this.syncPeriod = syncPeriodMillis;
    }

    public long getSyncPeriod() {
        return this.syncPeriod;
    }

}
