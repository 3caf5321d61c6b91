/*
 * buildFrom turns a message into an envelope and extractMessage restores it, with MESSAGE_CLASSES
 * choosing the class; updateReceivedTimestamp chains both.
 */
package com.obletor.core.dto.message;

import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.util.GsonUtil;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Stored and transferred form of a message: the message itself is kept as JSON in {@code messageContent},
 * with copies of the fields needed to route and index it.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class MessageEnvelopeDto {

    /**
     * The three project invite names restore as ProjectInviteMessageDto; any other name restores
     * as a plain MessageDto.
     */
    private static final Map<String, Class<? extends MessageDto>> MESSAGE_CLASSES = Map.of(
            ClientMessages.PROJECT_INVITE_REQUEST.name(), ProjectInviteMessageDto.class,
            ClientMessages.PROJECT_INVITE_ACCEPT.name(), ProjectInviteMessageDto.class,
            ClientMessages.PROJECT_INVITE_DECLINE.name(), ProjectInviteMessageDto.class);

    private final String messageId;
    private final String messageName;
    private final String fromUserId;
    private final String toUserId;
    private final DeliveryStatus deliveryStatus;
    private final String messageContent;

    /**
     * Routing fields are copied from the message, while deliveryStatus comes from the caller;
     * messageContent is GsonUtil's JSON of the whole message.
     */
    public static MessageEnvelopeDto buildFrom(MessageDto messageDto, DeliveryStatus deliveryStatus) {
        return MessageEnvelopeDto.builder()
                .messageId(messageDto.getId())
                .messageName(messageDto.getMessageName())
                .fromUserId(messageDto.getFromUserId())
                .toUserId(messageDto.getToUserId())
                .deliveryStatus(deliveryStatus)
                .messageContent(GsonUtil.toJsonString(messageDto))
                .build();
    }

    /**
     * messageName must not be null, because a Map.of map throws NullPointerException when asked
     * for a null key.
     */
    public MessageDto extractMessage() {
        return GsonUtil.fromJson(messageContent, MESSAGE_CLASSES.getOrDefault(messageName, MessageDto.class));
    }

    public MessageEnvelopeDto updateReceivedTimestamp(long receivedTimestamp) {
        // The timestamp is set on the restored message, not on the envelope, and only
        // messageContent is rewritten; id, name, users and deliveryStatus carry over.
        MessageDto receivedMessage = extractMessage().toBuilder().receivedTimestamp(receivedTimestamp).build();
        return toBuilder().messageContent(GsonUtil.toJsonString(receivedMessage)).build();
    }

}
