/*
 * Turns a request to invite a musician into three effects on a project, in a fixed order. First
 * the local member list is updated. Next the server is asked, on a background thread, to record
 * the invite. Last an invite message goes to the musician through the message center. The member
 * update and the message run on the calling thread, while the server call may finish later or fail
 * without affecting either of them. The three collaborators are injected once and shared by every
 * call.
 */
package com.obletor.app.messaging.project;

import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.musician.Musician;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.util.UniqueIdGenerator;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

/**
 * Invites a musician to a project: adds them as an invited member, registers the invite with the server
 * and sends them an invite message.
 */
@Slf4j
@Singleton
public class Inviter {

    /**
     * Used only inside a background task below, so its server call never holds up the caller of
     * inviteMusicianToProject.
     */
    private final ProjectPermissionsSyncService permissionsSyncService;
    private final MessageCenter messageCenter;
    private final ProfileControl profileControl;

    @Inject
    public Inviter(ProjectPermissionsSyncService permissionsSyncService,
                   MessageCenter messageCenter,
                   ProfileControl profileControl) {
        this.permissionsSyncService = permissionsSyncService;
        this.messageCenter = messageCenter;
        this.profileControl = profileControl;
    }

    public void inviteMusicianToProject(AudioProject audioProject, Musician musician) {
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        String projectId = projectInfo.getProjectId();
        String musicianId = musician.getId();

        // The lookup by musician id decides the member change. When no member is found, the
        // musician is added as INVITED. A member in any status other than ACCEPTED, including one
        // already INVITED, is set to INVITED again. An ACCEPTED member is left as is, though the
        // server request and the message below are still sent.
        ProjectMember member = audioProject.getProjectMembers().getMember(musicianId);
        if (member == null) {
            audioProject.addMember(musician, MemberStatus.INVITED);
        } else if (member.getStatus() != MemberStatus.ACCEPTED) {
            member.setStatus(MemberStatus.INVITED);
        }

        // Runs on the common fork-join pool, so the caller does not wait for the server. A failure
        // is only logged and the future then completes with null, so the invite message below is
        // sent whether or not the server recorded the invite.
        CompletableFuture.runAsync(() -> permissionsSyncService.sendInviteRequest(projectId, musicianId))
                .exceptionally(e -> {
                    log.error("Failed to send invite request for projectId={} userId={}", projectId, musicianId, e);
                    return null;
                });

        // A fresh id on each call means inviting the same musician twice produces two separate
        // messages. The sender is the current profile, and the project name travels with the
        // message because the receiving side uses it both to describe the invite and to name the
        // project it stores.
        ProjectInviteMessageDto invite = ProjectInviteMessageDto.builder()
                .id(UniqueIdGenerator.generateId())
                .messageName(ClientMessages.PROJECT_INVITE_REQUEST.name())
                .fromUserId(profileControl.getCurrentUserId())
                .toUserId(musicianId)
                .projectId(projectId)
                .projectName(projectInfo.getName())
                .build();
        messageCenter.sendMessage(invite);
    }
}
