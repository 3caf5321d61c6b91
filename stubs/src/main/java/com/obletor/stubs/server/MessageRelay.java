/*
 * Stand-in for the maker's back-end server: user messages (project invites and their answers) passed from
 * the sender's outbox to the recipient's inbox, kept in memory. The recipient's program is told by datagram.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.message.DeliveryStatus;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.dto.message.UserMessagesNotificationDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.dto.message.UserMessagesSyncResultDto;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class MessageRelay {

    private final AccountRegistry accounts;
    private final ClientNotifier notifier;
    // recipient user id -> message id -> message
    private final Map<String, Map<String, MessageEnvelopeDto>> inboxes = new HashMap<>();
    // every message taken from an outbox, so that a message resent with the whole outbox is delivered once
    private final Set<String> takenMessageIds = new HashSet<>();

    MessageRelay(AccountRegistry accounts, ClientNotifier notifier) {
        this.accounts = accounts;
        this.notifier = notifier;
    }

    /**
     * Takes the sender's new messages into the recipients' inboxes and returns the outbox with the taken
     * messages marked as received.
     */
    synchronized UserMessagesSyncResultDto takeOutgoing(String senderId, UserMessagesDto outbox) {
        Map<String, MessageEnvelopeDto> updatedOutbox = new LinkedHashMap<>();
        Set<String> recipientIds = new HashSet<>();
        for (MessageEnvelopeDto message : messagesOf(outbox)) {
            String messageId = message.getMessageId();
            if (messageId == null) {
                continue;
            }
            boolean taken = takenMessageIds.contains(messageId);
            if (!taken && senderId.equals(message.getFromUserId()) && accounts.exists(message.getToUserId())) {
                inboxes.computeIfAbsent(message.getToUserId(), id -> new LinkedHashMap<>())
                        .put(messageId, message.toBuilder().deliveryStatus(DeliveryStatus.RECEIVED).build());
                takenMessageIds.add(messageId);
                recipientIds.add(message.getToUserId());
                log.info("Message {} id={} from userId={} to userId={}", message.getMessageName(), messageId,
                        senderId, message.getToUserId());
                taken = true;
            }
            updatedOutbox.put(messageId,
                    taken ? message.toBuilder().deliveryStatus(DeliveryStatus.RECEIVED).build() : message);
        }
        for (String recipientId : recipientIds) {
            notifier.notifyUser(recipientId, ClientMessages.USER_MESSAGES_NOTIFICATION,
                    UserMessagesNotificationDto.builder().build());
        }
        return result(senderId, updatedOutbox);
    }

    /**
     * Applies the statuses the recipient's program has given its messages (imported, deleted) and
     * returns the recipient's inbox.
     */
    synchronized UserMessagesSyncResultDto syncIncoming(String recipientId, UserMessagesDto localInbox) {
        Map<String, MessageEnvelopeDto> inbox = inboxes.computeIfAbsent(recipientId, id -> new LinkedHashMap<>());
        for (MessageEnvelopeDto localMessage : messagesOf(localInbox)) {
            String messageId = localMessage.getMessageId();
            MessageEnvelopeDto message = inbox.get(messageId);
            if (message == null) {
                continue;
            }
            if (localMessage.getDeliveryStatus() == DeliveryStatus.DELETED) {
                inbox.remove(messageId);
            } else if (localMessage.getDeliveryStatus() == DeliveryStatus.IMPORTED) {
                inbox.put(messageId, message.toBuilder().deliveryStatus(DeliveryStatus.IMPORTED).build());
            }
        }
        return result(recipientId, inbox);
    }

    private static Collection<MessageEnvelopeDto> messagesOf(UserMessagesDto userMessages) {
        return userMessages == null || userMessages.getMessages() == null
                ? List.of() : userMessages.getMessages().values();
    }

    private static UserMessagesSyncResultDto result(String userId, Map<String, MessageEnvelopeDto> messages) {
        UserMessagesDto userMessages = UserMessagesDto.builder().userId(userId).messages(messages).build();
        return UserMessagesSyncResultDto.builder().success(true).value(userMessages).build();
    }
}
