/*
 * Describes the incoming message sync: a UserMessagesDto is sent under INCOMING_MESSAGES_SYNC, and
 * ClientRequest parses the reply into a UserMessagesSyncResultDto, the same types the outgoing
 * sync uses.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.message.UserMessagesSyncResultDto;

public class IncomingMessagesSyncRequest extends ClientRequest<UserMessagesDto, UserMessagesSyncResultDto> {

    public IncomingMessagesSyncRequest(Builder builder) {
        super(builder);
    }

    /**
     * Presets the message type and result class; the caller supplies the UserMessagesDto and
     * callbacks, then calls build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.INCOMING_MESSAGES_SYNC.name())
                .resultDtoType(UserMessagesSyncResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<UserMessagesDto, UserMessagesSyncResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public IncomingMessagesSyncRequest build() {
            return new IncomingMessagesSyncRequest(this);
        }
    }
}
