package com.obletor.app.messaging.project;

import com.google.inject.Injector;
import com.obletor.core.dto.message.MessageDto;

/**
 * Notice that a musician accepted an invitation to one of this user's projects.
 */
public class ProjectInviteAccept extends ProjectInviteAnswer {

    /**
     * The word "accepted" ends the description of this notice.
     */
    ProjectInviteAccept(MessageDto messageDto, Injector injector) {
        super(messageDto, injector, "/fxml/messages/ProjectInviteAccept.fxml", "accepted");
    }
}
