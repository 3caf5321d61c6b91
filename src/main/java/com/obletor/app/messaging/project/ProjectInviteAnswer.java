/*
 * Shows a reply that another musician sent to one of this user's invites. The description is built
 * from the project name and an answer word, and each subclass fixes that word together with its
 * view path. The only action is dismiss, which marks the notice complete and then removes it from
 * the message center.
 */
package com.obletor.app.messaging.project;

import com.google.inject.Injector;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.message.ProjectInviteMessageDto;

/**
 * Notice that a musician answered an invitation to one of this user's projects.
 */
public abstract class ProjectInviteAnswer extends MusicianMessage {

    private final ProjectInviteMessageDto messageDto;
    private final MessageCenter messageCenter;
    private final String viewPath;
    private final String answer;

    ProjectInviteAnswer(MessageDto messageDto, Injector injector, String viewPath, String answer) {
        // The notice is timed by when the message was received, not by when it was sent.
        super(messageDto.getReceivedTimestamp());
        this.messageDto = ProjectInviteMessageDto.from(messageDto);
        this.messageCenter = injector.getInstance(MessageCenter.class);
        this.viewPath = viewPath;
        this.answer = answer;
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
        return String.format("Your invitation to the project '%s' was %s.", messageDto.getProjectName(), answer);
    }

    @Override
    public String getViewPath() {
        return viewPath;
    }

    @Override
    public MessageDto getMessageDto() {
        return messageDto;
    }
}
