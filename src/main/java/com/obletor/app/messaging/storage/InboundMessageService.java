/*
 * Keeps the user's inbox in two places: a stored UserMessagesDto of envelopes keyed by message id,
 * and an observable in-memory map of the messages that are not deleted, which callers read.
 * initialize must run first. It migrates the old Lucene inbox index once when no storage exists,
 * then fills the map. delete marks an envelope DELETED in storage instead of dropping it, so a
 * later sync decides whether it goes. syncMessagesWithServer sends the stored inbox
 * asynchronously, and processResult merges the server's reply back into storage and the map.
 */
package com.obletor.app.messaging.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.IncomingMessagesSyncRequest;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.messages.InboundMessageStorage;
import com.obletor.core.dto.message.DeliveryStatus;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.netcomm.msg.dto.message.UserMessagesSyncResultDto;
import com.obletor.core.util.SystemTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class InboundMessageService {

    private final ClientComm hostClient;
    private final ServerSession httpSession;
    private final InboundMessageStorage inboxMessageStorage;

    private final SystemTime systemTime;
    private final Provider<InboundMessageIndex> inboundMessageIndexProvider;

    /**
     * The map is backed by a ConcurrentHashMap and wrapped as observable, so listeners see the
     * puts and removes made by initialize, delete and the sync callback.
     */
    private final ObservableMap<String, MessageDto> messages = FXCollections.observableMap(new ConcurrentHashMap<>());

    @Inject
    public InboundMessageService(
            ClientComm hostClient,
            ServerSession httpSession,
            InboundMessageStorage inboxMessageStorage,
            SystemTime systemTime,
            Provider<InboundMessageIndex> inboundMessageIndexProvider
    ) {
        this.hostClient = hostClient;
        this.httpSession = httpSession;
        this.inboxMessageStorage = inboxMessageStorage;
        this.systemTime = systemTime;
        this.inboundMessageIndexProvider = inboundMessageIndexProvider;
    }

    public void initialize() {
        // Migration runs only when no inbox storage exists yet. Each migrated message is stored as
        // IMPORTED, a status that processResult later replaces with the server's.
        if (!inboxMessageStorage.exists()) {
            InboundMessageIndex inboundMessageIndex = inboundMessageIndexProvider.get();
            inboundMessageIndex.initialize();

            List<MessageDto> allMessages = inboundMessageIndex.convertAll();
            inboxMessageStorage.migrateMessages(allMessages, DeliveryStatus.IMPORTED);
        }

        UserMessagesDto userMessages = inboxMessageStorage.loadMessages();
        for (MessageEnvelopeDto envelopedMessage : userMessages.getMessages().values()) {
            // DELETED envelopes stay in storage until a sync removes them, but they are kept out
            // of the in-memory map.
            if (envelopedMessage.getDeliveryStatus() != DeliveryStatus.DELETED) {
                MessageDto messageDto = envelopedMessage.extractMessage();
                messages.put(messageDto.getId(), messageDto);
            }
        }
    }

    public ObservableMap<String, MessageDto> messages() {
        return messages;
    }

    public List<MessageDto> findAll() {
        return new ArrayList<>(messages.values());
    }

    public void delete(MessageDto messageDto) {
        UserMessagesDto inbox = inboxMessageStorage.loadMessages();
        Map<String, MessageEnvelopeDto> modifiableMessages = new HashMap<>(inbox.getMessages());

        String messageId = messageDto.getId();
        // The message must already be in the stored inbox. A missing id gives null here, and the
        // next call then throws a NullPointerException.
        MessageEnvelopeDto messageEnvelopeDto = modifiableMessages.get(messageId);
        MessageEnvelopeDto updatedEnvelope = messageEnvelopeDto.toBuilder().deliveryStatus(DeliveryStatus.DELETED).build();

        modifiableMessages.put(updatedEnvelope.getMessageId(), updatedEnvelope);
        UserMessagesDto updatedUserMessages = inbox.toBuilder()
                .clearMessages()
                .messages(modifiableMessages)
                .build();

        inboxMessageStorage.saveUserMessages(updatedUserMessages);
        // Storage is written before the map changes, so the message leaves the view only after its
        // DELETED status is saved.
        messages.remove(messageId);
    }

    public void syncMessagesWithServer() {
        // Without a session nothing is sent and no callback runs.
        if (httpSession.hasSession()) {
            UserMessagesDto inbox = inboxMessageStorage.loadMessages();

            hostClient.sendRequestAsync(
                    IncomingMessagesSyncRequest.builder()
                            .requestDto(inbox)
                            .responseCallback(this::processResult)
                            .build()
            );
        }
    }

    /**
     * This runs as the response callback. It reloads storage rather than reusing the inbox it
     * sent, so it merges against whatever is stored when the reply arrives. Example: local has A
     * IMPORTED and B DELETED, and the server has A RECEIVED and C RECEIVED. C is added, A keeps
     * its local entry but turns RECEIVED, and B is dropped, giving received=2, removed=1,
     * imported=1.
     */
    private void processResult(UserMessagesSyncResultDto result) {
        if (result.getSuccess()) {
            int receivedCount = 0;
            int removedCount = 0;
            int importedCount = 0;

            Map<String, MessageEnvelopeDto> serverMessages = result.getValue().getMessages();
            UserMessagesDto localUserMessages = inboxMessageStorage.loadMessages();
            Map<String, MessageEnvelopeDto> localMessages = localUserMessages.getMessages();

            // Changes go into this copy, while both loops keep reading the unmodified
            // localMessages and serverMessages.
            Map<String, MessageEnvelopeDto> mergeMessages = new HashMap<>(localMessages);

            for (MessageEnvelopeDto message : serverMessages.values()) {
                if (message.getDeliveryStatus() == DeliveryStatus.RECEIVED) {
                    // Every received envelope gets the current time, but the stamped copy is
                    // stored only when its id is not already stored locally.
                    MessageEnvelopeDto timestampedMessage = message.updateReceivedTimestamp(systemTime.currentTimeMillis());

                    // putIfAbsent keeps any existing local envelope and its status, yet
                    // receivedCount still counts that message.
                    mergeMessages.putIfAbsent(timestampedMessage.getMessageId(), timestampedMessage);
                    // The message is also added to the observable map when missing, so a newly
                    // received message shows up without another initialize.
                    messages.putIfAbsent(timestampedMessage.getMessageId(), timestampedMessage.extractMessage());

                    ++receivedCount;
                }
            }

            for (MessageEnvelopeDto message : localMessages.values()) {
                String messageId = message.getMessageId();

                // If message query shows its deleted and server doesn't have, well it's deleted
                if (message.getDeliveryStatus() == DeliveryStatus.DELETED && !serverMessages.containsKey(messageId)) {
                    mergeMessages.remove(messageId);
                    ++removedCount;
                }

                // Port any changes in status, that could happen between client and server sync
                if (message.getDeliveryStatus() == DeliveryStatus.IMPORTED && serverMessages.containsKey(messageId)) {
                    // Only the delivery status comes from the server; the rest of the local
                    // envelope is kept.
                    MessageEnvelopeDto updatedStatus = message.toBuilder()
                            .deliveryStatus(serverMessages.get(messageId).getDeliveryStatus())
                            .build();

                    mergeMessages.put(messageId, updatedStatus);
                    ++importedCount;
                }
            }

            // clearMessages comes before messages so the merged map replaces the loaded entries
            // instead of adding to them, and entries removed above stay removed.
            UserMessagesDto mergedUserMessages = localUserMessages.toBuilder()
                    .clearMessages()
                    .messages(mergeMessages)
                    .build();
            inboxMessageStorage.saveUserMessages(mergedUserMessages);

            log.info(String.format("Inbox sync summary : receivedCount=%d removedCount=%d importedCount=%d", receivedCount, removedCount, importedCount));
        } else {
            log.warn("Inbox sync failed");
        }
    }
}
