package com.obletor.app.messaging.project;

import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.google.inject.Injector;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.core.dto.message.MessageDto;

/**
 * Notice that a musician accepted an invitation to one of this user's projects.
 */
public class ProjectInviteAccept extends MusicianMessage {

    private static final String VIEW_PATH = "/fxml/messages/ProjectInviteAccept.fxml";

    private final ProjectInviteMessageDto messageDto;
    private final MessageCenter messageCenter;

    ProjectInviteAccept(MessageDto messageDto, Injector injector) {
        super(messageDto.getReceivedTimestamp());
        this.messageDto = ProjectInviteMessageDto.from(messageDto);
        this.messageCenter = injector.getInstance(MessageCenter.class);
    }

    public void dismiss() {
        setComplete();
        messageCenter.deleteMessage(this);
    }

    @Override
    public String getId() {
        return messageDto.getId();
    }

    @Override
    public String getDescription() {
        return String.format("Your invitation to the project '%s' was accepted.", messageDto.getProjectName());
    }

    @Override
    public String getViewPath() {
        return VIEW_PATH;
    }

    @Override
    public MessageDto getMessageDto() {
        return messageDto;
    }
}
