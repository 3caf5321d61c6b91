/*
 * Lets the user act on an invite received from another musician. Accepting makes sure the project
 * exists locally, tells the server in the background and replies to the sender; declining only
 * tells the server and replies. Every answer ends in reply, which sends an accept or decline
 * message back to the inviter and then completes and deletes this invite, so each action closes
 * the message. Services are taken from the injector once, at construction, and the injector itself
 * is kept so that an empty copy of the project can be built when one must be stored.
 */
package com.obletor.app.messaging.project;

import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.AudioProjectFactory;
import com.obletor.app.model.project.AudioProjectGuiceModule;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectInfoDto;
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
    private final MusicianService musicianService;
    private final Injector injector;

    ProjectInviteRequest(MessageDto messageDto, Injector injector) {
        super(messageDto.getReceivedTimestamp());
        this.messageDto = ProjectInviteMessageDto.from(messageDto);
        this.permissionsSyncService = injector.getInstance(ProjectPermissionsSyncService.class);
        this.messageCenter = injector.getInstance(MessageCenter.class);
        this.profileControl = injector.getInstance(ProfileControl.class);
        this.projectStore = injector.getInstance(ProjectStore.class);
        this.projectLoader = injector.getInstance(ProjectLoader.class);
        this.musicianService = injector.getInstance(MusicianService.class);
        // Kept after construction because storeSharedProject needs it to make a child injector
        // with the project module.
        this.injector = injector;
    }

    public void accept() {
        String projectId = messageDto.getProjectId();
        // The empty copy is stored before the server call and the reply, and only when no stored
        // project has this id. A second accept therefore leaves an existing local project
        // untouched.
        if (!isStoredLocally(projectId)) {
            storeSharedProject();
        }
        // The server call runs on the common pool and its failure is only logged through
        // logFailure, so the reply below is sent whatever the server answers.
        CompletableFuture.runAsync(() -> permissionsSyncService.acceptProjectInvite(projectId))
                .exceptionally(e -> logFailure("accept", e));
        reply(ClientMessages.PROJECT_INVITE_ACCEPT);
    }

    /**
     * Accepts the invite and opens the project; its content arrives from the owner by peer sync.
     */
    public void acceptAndOpen() {
        // accept() has already stored an empty copy when none existed and has already sent the
        // reply, so the check below looks at the store again after that step.
        accept();
        String projectId = messageDto.getProjectId();
        if (isStoredLocally(projectId)) {
            // The project that is open now is stored first, and only then is the invited project
            // loaded in its place.
            projectLoader.storeCurrentProject();
            projectLoader.loadProject(projectId);
        } else {
            log.info("Project projectId={} is not yet stored on this machine and cannot be opened", projectId);
        }
    }

    public void decline() {
        String projectId = messageDto.getProjectId();
        // As with accepting, the server call runs in the background and its failure is only
        // logged. Declining stores nothing locally.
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

    /**
     * Scans the info of every stored project and compares ids exactly; an empty store gives false.
     */
    private boolean isStoredLocally(String projectId) {
        return projectStore.listProjects().stream()
                .map(ProjectInfo::getProjectId)
                .anyMatch(id -> id.equals(projectId));
    }

    /**
     * Stores the owner's project on this machine, empty, with the owner as an accepted member, so that the
     * owner's peer sync can fill it.
     */
    private void storeSharedProject() {
        // The entity id and the project id both take the invite's project id, and the owner is
        // whoever sent the invite. The data format version is a fixed value.
        ProjectInfoDto projectInfoDto = ProjectInfoDto.builder()
                .id(messageDto.getProjectId())
                .projectId(messageDto.getProjectId())
                .name(messageDto.getProjectName())
                .ownerId(messageDto.getFromUserId())
                .dataFormatVersion(8)
                .build();
        // A new child injector with the project module is made on each call, and the factory is
        // taken from it rather than from the parent injector.
        AudioProjectFactory audioProjectFactory = injector.createChildInjector(new AudioProjectGuiceModule())
                .getInstance(AudioProjectFactory.class);
        AudioProject audioProject = audioProjectFactory.createAudioProject(projectInfoDto);
        audioProject.addMember(musicianService.getMusician(messageDto.getFromUserId()), MemberStatus.ACCEPTED);
        projectStore.storeProject(audioProject);
    }

    /**
     * The reply swaps the sender and recipient of the invite and carries the same project id and
     * name under a new message id. It is handed to the message center before this invite is marked
     * complete and deleted, so accept and decline both end with the invite gone.
     */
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

    /**
     * Typed to return Void so it can serve as the exceptionally handler; returning null lets the
     * future complete normally after the failure is logged.
     */
    private Void logFailure(String response, Throwable e) {
        log.error("Failed to {} invite to projectId={}", response, messageDto.getProjectId(), e);
        return null;
    }
}
