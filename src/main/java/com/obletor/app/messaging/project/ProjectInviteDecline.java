package com.obletor.app.messaging.project;

import com.google.inject.Injector;
import com.obletor.core.dto.message.MessageDto;

/**
 * Notice that a musician declined an invitation to one of this user's projects.
 */
public class ProjectInviteDecline extends ProjectInviteAnswer {

    /**
     * The word "declined" ends the description of this notice.
     */
    ProjectInviteDecline(MessageDto messageDto, Injector injector) {
        super(messageDto, injector, "/fxml/messages/ProjectInviteDecline.fxml", "declined");
    }
}
