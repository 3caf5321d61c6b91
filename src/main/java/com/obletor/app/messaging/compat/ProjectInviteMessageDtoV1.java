package com.obletor.app.messaging.compat;

import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.obletor.core.dto.message.MessageDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A project invite, or the answer to one, in the first message format.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectInviteMessageDtoV1 extends MessageDtoV1 {

    private final String projectId;
    private final String projectName;

    /**
     * Starts from a ProjectInviteMessageDto builder so the common fields land in the invite type,
     * then adds the project fields.
     */
    @Override
    public MessageDto convert() {
        return convertValues(ProjectInviteMessageDto.builder())
                .projectId(projectId)
                .projectName(projectName)
                .build();
    }
}
