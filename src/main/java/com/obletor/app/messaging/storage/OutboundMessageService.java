/*
 * Keeps the user's outbox as a stored UserMessagesDto of envelopes and as an in-memory map of its
 * messages. initialize must run first. It migrates the old Lucene outbox once when no storage
 * exists, then loads every stored message into the map without filtering by status. save stamps
 * the send time and stores the message as WAITING_TO_UPLOAD. syncMessagesWithServer uploads a
 * snapshot of the stored outbox, and processResult writes the server's reply back.
 */
package com.obletor.app.messaging.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.OutgoingMessagesSyncRequest;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.messages.OutboundMessageStorage;
import com.obletor.core.dto.message.DeliveryStatus;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.netcomm.msg.dto.message.UserMessagesSyncResultDto;
import com.obletor.core.util.SystemTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class OutboundMessageService {

  private final ClientComm hostClient;
  private final ServerSession httpSession;
  private final OutboundMessageStorage outboxMessageStorage;

  private final Provider<OutboundMessageIndex> outboundMessageIndexProvider;
  private final SystemTime systemTime;

  /**
   * initialize and save fill this map, and findAll returns a copy of its values.
   */
  private final Map<String, MessageDto> messages = new ConcurrentHashMap<>();

  @Inject
  public OutboundMessageService(
      ClientComm hostClient,
      ServerSession httpSession,
      OutboundMessageStorage outboxMessageStorage,
      SystemTime systemTime,
      Provider<OutboundMessageIndex> outboundMessageIndex) {

    this.hostClient = hostClient;
    this.httpSession = httpSession;
    this.outboxMessageStorage = outboxMessageStorage;

    this.systemTime = systemTime;
    this.outboundMessageIndexProvider = outboundMessageIndex;
  }

  public void initialize() {
    if (!outboxMessageStorage.exists()) {
      OutboundMessageIndex outboundMessageIndex = outboundMessageIndexProvider.get();
      outboundMessageIndex.initialize();

      List<MessageDto> allMessages = outboundMessageIndex.convertAll();
      // Each migrated message is stored as WAITING_TO_UPLOAD, the same status save gives new
      // messages.
      outboxMessageStorage.migrateMessages(allMessages, DeliveryStatus.WAITING_TO_UPLOAD);
    }

    UserMessagesDto userMessages = outboxMessageStorage.loadMessages();
    for (MessageEnvelopeDto envelopedMessage : userMessages.getMessages().values()) {
      MessageDto messageDto = envelopedMessage.extractMessage();
      messages.put(messageDto.getId(), messageDto);
    }
  }

  /**
   * save and processResult share this object's lock, so a save cannot land between processResult's
   * load and its write and be lost.
   */
  public synchronized void save(MessageDto messageDto) {
    MessageDto timestampedMessage = messageDto.updateSentTimestamp(systemTime.currentTimeMillis());

    MessageEnvelopeDto messageEnvelopeDto = MessageEnvelopeDto.buildFrom(
        timestampedMessage,
        DeliveryStatus.WAITING_TO_UPLOAD);

    UserMessagesDto userMessagesDto = outboxMessageStorage.loadMessages();

    // toBuilder keeps the existing envelopes and adds this one under its id.
    UserMessagesDto updatedUserMessagesDto = userMessagesDto.toBuilder()
        .addMessage(messageEnvelopeDto.getMessageId(), messageEnvelopeDto)
        .build();
    outboxMessageStorage.saveUserMessages(updatedUserMessagesDto);
    messages.put(timestampedMessage.getId(), timestampedMessage);
  }

  public synchronized List<MessageDto> findAll() {
    return new ArrayList<>(messages.values());
  }

  public void syncMessagesWithServer() {
    if (httpSession.hasSession()) {
      UserMessagesDto outbox = outboxMessageStorage.loadMessages();

      hostClient.sendRequestAsync(
          OutgoingMessagesSyncRequest.builder()
              .requestDto(outbox)
              .responseCallback(result -> processResult(outbox, result))
              .build());
    }
  }

  private synchronized void processResult(UserMessagesDto sentOutbox, UserMessagesSyncResultDto result) {
    if (result.getSuccess()) {
      // The outbox the server returns becomes the new base for what is stored.
      UserMessagesDto updatedOutbox = result.getValue();
      // keep the messages saved while this sync was under way
      for (MessageEnvelopeDto envelope : outboxMessageStorage.loadMessages().getMessages().values()) {
        // Example: the snapshot held A and B, C was saved before the reply came, and the server
        // returns A and B. C is added back, so the stored outbox holds A, B and C.
        if (!sentOutbox.getMessages().containsKey(envelope.getMessageId())) {
          updatedOutbox = updatedOutbox.toBuilder().addMessage(envelope.getMessageId(), envelope).build();
        }
      }
      outboxMessageStorage.saveUserMessages(updatedOutbox);

      log.info("Outbox sync success");
    } else {
      log.warn("Outbox sync failed");
    }
  }
}
