/*
 * Common fields of a client message; subclasses such as ProjectInviteMessageDto add their own.
 */
package com.obletor.core.dto.message;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class MessageDto {

    private final String id;
    private final String messageName;
    private final String fromUserId;
    private final String toUserId;
    private final long sentTimestamp;
    private final long receivedTimestamp;

    /**
     * Returns a changed copy, not a mutation; the subclass's own generated toBuilder keeps a
     * ProjectInviteMessageDto and its project fields.
     */
    public MessageDto updateSentTimestamp(long sentTimestamp) {
        return toBuilder().sentTimestamp(sentTimestamp).build();
    }

}
