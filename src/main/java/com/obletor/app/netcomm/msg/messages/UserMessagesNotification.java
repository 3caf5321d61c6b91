/*
 * Turns a server notice that the user has new messages into a full sync of inbound messages with
 * the server. The DTO's contents are never read, so the notice acts only as a trigger.
 */
package com.obletor.app.netcomm.msg.messages;

import com.obletor.app.messaging.storage.InboundMessageService;
import com.obletor.core.dto.message.UserMessagesNotificationDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

/**
 * Receive User Messages Notification Message.
 */
public class UserMessagesNotification extends DtoReceiveMessage<UserMessagesNotificationDto> {

    private final InboundMessageService inboundMessageService;

    public UserMessagesNotification(
            MessageConfig messageConfig,
            InboundMessageService inboundMessageService) {
        super(messageConfig, UserMessagesNotificationDto.class);

        this.inboundMessageService = inboundMessageService;
    }

    @Override
    public void process() {
        // Every notice, including a repeated one, starts a fresh sync, and no notices arriving
        // close together are merged or skipped.
        inboundMessageService.syncMessagesWithServer();
    }

    @Override
    public String getMessageType() {
        return ClientMessages.USER_MESSAGES_NOTIFICATION.name();
    }
}
