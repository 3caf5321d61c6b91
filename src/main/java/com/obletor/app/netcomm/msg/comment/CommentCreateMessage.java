/*
 * Adds a peer's newly created comment to a project. The base class checks that the comment's owner
 * id matches the sending user. It then runs processProjectMessage on the JavaFX runner and fires a
 * remote-update event afterwards. Here the project resolved at construction is taken, the remote
 * comment collection for the comment's owner is found, and the DTO is added to it.
 */
package com.obletor.app.netcomm.msg.comment;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.comment.RemoteComments;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class CommentCreateMessage extends ProjectEntityDtoReceiveMessage<CommentDto> {

    public CommentCreateMessage(final MessageConfig messageConfig, final ProjectStore projectStore,
                                final CurrentProject currentProject, final ProjectUpdateEvents projectUpdateEvents,
                                final JavaFxRunner javaFxRunner) {
        super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, CommentDto.class);
    }

    @Override
    protected void processProjectMessage() {
        AudioProject audioProject = getEntityMessageProject();
        CommentDto commentDto = getDto();
        ProjectComments projectComments = audioProject.getProjectComments();
        // Comments are grouped per owner id. Because the base class has already required owner id
        // equal to the sender's user id, the comment lands in the sender's own collection.
        RemoteComments remoteComments = projectComments.getRemoteComments(commentDto.getOwnerId());
        remoteComments.addComment(commentDto);
    }

    @Override
    public String getMessageType() {
        return ClientMessages.COMMENT_CREATE.name();
    }
}
