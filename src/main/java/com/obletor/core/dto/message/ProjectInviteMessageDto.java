package com.obletor.core.dto.message;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A project invite, or the answer to one, sent between musicians; names the project it is about.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectInviteMessageDto extends MessageDto {

    /**
     * These fields survive parsing only while this class's message names stay in
     * MessageEnvelopeDto's class map.
     */
    private final String projectId;
    private final String projectName;

    /**
     * @return the message itself if it carries the project, otherwise a copy of its common fields without project.
     */
    public static ProjectInviteMessageDto from(MessageDto messageDto) {
        // The same instance is returned, not a copy.
        if (messageDto instanceof ProjectInviteMessageDto projectInvite) {
            return projectInvite;
        }
        // The copy's projectId and projectName are null.
        return ProjectInviteMessageDto.builder()
                .id(messageDto.getId())
                .messageName(messageDto.getMessageName())
                .fromUserId(messageDto.getFromUserId())
                .toUserId(messageDto.getToUserId())
                .sentTimestamp(messageDto.getSentTimestamp())
                .receivedTimestamp(messageDto.getReceivedTimestamp())
                .build();
    }
}
