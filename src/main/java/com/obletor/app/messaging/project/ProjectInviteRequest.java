package com.obletor.app.messaging.project;

import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.util.UniqueIdGenerator;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

/**
 * An invitation from another musician to join one of their projects.
 */
@Slf4j
public class ProjectInviteRequest extends MusicianMessage {

    private static final String VIEW_PATH = "/fxml/messages/ProjectInviteRequest.fxml";

    private final ProjectInviteMessageDto messageDto;
    private final ProjectPermissionsSyncService permissionsSyncService;
    private final MessageCenter messageCenter;
    private final ProfileControl profileControl;
    private final ProjectStore projectStore;
    private final ProjectLoader projectLoader;

    ProjectInviteRequest(MessageDto messageDto, Injector injector) {
        super(messageDto.getReceivedTimestamp());
        this.messageDto = ProjectInviteMessageDto.from(messageDto);
        this.permissionsSyncService = injector.getInstance(ProjectPermissionsSyncService.class);
        this.messageCenter = injector.getInstance(MessageCenter.class);
        this.profileControl = injector.getInstance(ProfileControl.class);
        this.projectStore = injector.getInstance(ProjectStore.class);
        this.projectLoader = injector.getInstance(ProjectLoader.class);
    }

    public void accept() {
        String projectId = messageDto.getProjectId();
        CompletableFuture.runAsync(() -> permissionsSyncService.acceptProjectInvite(projectId))
                .exceptionally(e -> logFailure("accept", e));
        reply(ClientMessages.PROJECT_INVITE_ACCEPT);
    }

    /**
     * Accepts the invite and opens the project if it is already stored on this machine.
     */
    public void acceptAndOpen() {
        accept();
        String projectId = messageDto.getProjectId();
        boolean storedLocally = projectStore.listProjects().stream()
                .map(ProjectInfo::getProjectId)
                .anyMatch(id -> id.equals(projectId));
        if (storedLocally) {
            projectLoader.storeCurrentProject();
            projectLoader.loadProject(projectId);
        } else {
            log.info("Project projectId={} is not yet stored on this machine and cannot be opened", projectId);
        }
    }

    public void decline() {
        String projectId = messageDto.getProjectId();
        CompletableFuture.runAsync(() -> permissionsSyncService.declineProjectInvite(projectId))
                .exceptionally(e -> logFailure("decline", e));
        reply(ClientMessages.PROJECT_INVITE_DECLINE);
    }

    @Override
    public String getId() {
        return messageDto.getId();
    }

    @Override
    public String getDescription() {
        return String.format("You are invited to join the project '%s'.", messageDto.getProjectName());
    }

    @Override
    public String getViewPath() {
        return VIEW_PATH;
    }

    @Override
    public MessageDto getMessageDto() {
        return messageDto;
    }

    private void reply(ClientMessages reply) {
        ProjectInviteMessageDto replyDto = ProjectInviteMessageDto.builder()
                .id(UniqueIdGenerator.generateId())
                .messageName(reply.name())
                .fromUserId(profileControl.getCurrentUserId())
                .toUserId(messageDto.getFromUserId())
                .projectId(messageDto.getProjectId())
                .projectName(messageDto.getProjectName())
                .build();
        messageCenter.sendMessage(replyDto);
        setComplete();
        messageCenter.deleteMessage(this);
    }

    private Void logFailure(String response, Throwable e) {
        log.error("Failed to {} invite to projectId={}", response, messageDto.getProjectId(), e);
        return null;
    }
}
