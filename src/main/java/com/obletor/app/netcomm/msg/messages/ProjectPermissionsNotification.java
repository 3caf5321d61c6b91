/*
 * Reacts to a server notice that a project's permissions changed, and resyncs them only when that
 * project is the one open locally. The project id from the DTO is compared with the current
 * project id from ProjectControl. On a match, the sync service fetches the permissions from the
 * server; a notice for any other project is only logged.
 */
package com.obletor.app.netcomm.msg.messages;

import com.obletor.app.control.ProjectControl;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.core.dto.netcomm.ProjectPermissionsNotificationDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * Receive project permissions change notification message.
 *
 * When the notification concerns the current project, its permissions are synced from the server.
 */
@Slf4j
public class ProjectPermissionsNotification extends DtoReceiveMessage<ProjectPermissionsNotificationDto> {

    private final ProjectControl projectControl;
    private final ProjectPermissionsSyncService permissionsSyncService;

    public ProjectPermissionsNotification(
            MessageConfig messageConfig,
            ProjectControl projectControl,
            ProjectPermissionsSyncService permissionsSyncService) {
        super(messageConfig, ProjectPermissionsNotificationDto.class);

        this.projectControl = projectControl;
        this.permissionsSyncService = permissionsSyncService;
    }

    @Override
    public void process() {
        String projectId = getDto().getProjectId();

        log.info("Received {} for projectId={}", getMessageType(), projectId);

        // Objects.equals avoids a NullPointerException when either id is null. A notice for
        // project "a" while project "b" is open triggers no sync.
        if (Objects.equals(projectId, projectControl.getCurrentProjectId())) {
            permissionsSyncService.syncProjectPermissions(projectId);
        }

        log.info("Updated permissions from server for projectId={}", projectId);
    }

    @Override
    public String getMessageType() {
        return ClientMessages.PROJECT_PERMISSIONS_NOTIFICATION.name();
    }
}
