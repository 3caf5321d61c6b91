/*
 * Keeps a project's member list in step with the host's record of permissions, and sends invite
 * requests and invite replies. syncProjectPermissions reads the stored project through
 * javaFxRunner and builds a permissions snapshot in which the local user is always ACCEPTED. It
 * sends that snapshot through the host client and, on success, merges the returned members back
 * into the project, again through javaFxRunner. The merge skips the local user and adds unknown
 * members only when they are accepted. For known members it only moves INVITED or NOT_CONNECTED
 * toward accepted, or INVITED to DECLINED. Invite messages go to one of two delivery components,
 * and captureCachedProjectPermissions reads a project only if it is already cached.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.ProjectPermissionsSyncMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MemberPermissionDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectMemberStatusDto;
import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.dto.project.ProjectType;
import com.obletor.core.netcomm.msg.dto.project.ProjectPermissionsSyncResultDto;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectPermissionsSyncService {

    /**
     * Sends the permissions request and returns the host's result to the caller, so
     * syncProjectPermissions blocks until the reply arrives.
     */
    private final ClientComm hostClient;
    private final MusicianService musicianService;
    /**
     * Receives the current user's accept or decline replies built by sendInviteResponse.
     */
    private final ProjectInviteResponseDelivery projectInviteResponseDelivery;
    /**
     * Receives the INVITED status messages built by sendInviteRequest for another user.
     */
    private final ProjectInviteRequestDelivery projectInviteRequestDelivery;
    private final ProfileControl profileControl;
    private final ProjectStore projectStore;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public ProjectPermissionsSyncService(
            ClientComm hostClient,
            MusicianService musicianService,
            ProjectInviteResponseDelivery projectInviteResponseDelivery,
            ProjectInviteRequestDelivery projectInviteRequestDelivery,
            ProfileControl profileControl,
            ProjectStore projectStore,
            JavaFxRunner javaFxRunner) {
        this.hostClient = hostClient;
        this.musicianService = musicianService;
        this.projectInviteResponseDelivery = projectInviteResponseDelivery;
        this.projectInviteRequestDelivery = projectInviteRequestDelivery;
        this.profileControl = profileControl;
        this.projectStore = projectStore;
        this.javaFxRunner = javaFxRunner;
    }

    /**
     * Builds the snapshot inside runAndWaitForResult and sends it only after that block has
     * returned, so the network call is made outside the runner. The project type is always
     * SHARED_CONTROL. When the result reports failure, nothing is merged and the local project is
     * left as it was.
     */
    public void syncProjectPermissions(String projectId) {
        ProjectPermissionsDto projectPermissionsDto = javaFxRunner.runAndWaitForResult(() -> {
            AudioProject audioProject = projectStore.loadProjectById(projectId);
            ProjectInfo projectInfo = audioProject.getProjectInfo();
            Map<String, MemberPermissionDto> projectMembers = getProjectMemberDtos(audioProject);
            return ProjectPermissionsDto.builder()
                    .projectId(projectInfo.getProjectId())
                    .projectOwnerId(projectInfo.getOwnerId())
                    .projectType(ProjectType.SHARED_CONTROL)
                    .projectMembers(projectMembers)
                    .build();
        });
        ProjectPermissionsSyncMessage permissionsSyncMessage = ProjectPermissionsSyncMessage.builder()
                .requestDto(projectPermissionsDto)
                .build();
        ProjectPermissionsSyncResultDto result = hostClient.sendRequest(permissionsSyncMessage);
        // Only a successful result is merged, and its value replaces nothing wholesale: each
        // member is processed one at a time by processResult.
        if (result.getSuccess()) {
            processResult(projectId, result.getValue());
        }
    }

    /**
     * Replies with ACCEPTED for the user returned by profileControl, not for a user passed in.
     */
    public void acceptProjectInvite(String projectId) {
        sendInviteResponse(projectId, MemberStatus.ACCEPTED);
    }

    public void declineProjectInvite(String projectId) {
        sendInviteResponse(projectId, MemberStatus.DECLINED);
    }

    /**
     * Unlike the invite replies, the user id here is the invitee's, and the status is always
     * INVITED.
     */
    public void sendInviteRequest(String projectId, String userId) {
        ProjectMemberStatusDto inviteRequestDto = ProjectMemberStatusDto.builder()
                .userId(userId)
                .projectId(projectId)
                .memberStatus(MemberStatus.INVITED)
                .build();
        projectInviteRequestDelivery.processMessage(inviteRequestDto);
    }

    /**
     * Returns empty when the project is not in the store's cache, because it never loads the
     * project.
     */
    public Optional<ProjectPermissionsDto> captureCachedProjectPermissions(String projectId) {
        return javaFxRunner.runAndWaitForResult(() -> {
            Optional<AudioProject> cachedProject = projectStore.getCachedProject(projectId);
            // captureProjectPermissions is reached only when the cached project is present.
            return cachedProject.flatMap(project -> Optional.of(captureProjectPermissions(project)));
        });
    }

    private void sendInviteResponse(String projectId, MemberStatus responseStatus) {
        ProjectMemberStatusDto inviteResponseDto = ProjectMemberStatusDto.builder()
                .userId(profileControl.getCurrentUserId())
                .projectId(projectId)
                .memberStatus(responseStatus)
                .build();
        projectInviteResponseDelivery.processMessage(inviteResponseDto);
    }

    /**
     * Maps each member id to its status and leaves the username unset. Collectors.toMap throws
     * IllegalStateException if two members share an id. The local user's entry is written last, so
     * it overrides any existing entry. For example, members A INVITED and L NOT_CONNECTED, with L
     * local, become {A: INVITED, L: ACCEPTED}.
     */
    private Map<String, MemberPermissionDto> getProjectMemberDtos(AudioProject audioProject) {
        ProjectMembers members = audioProject.getProjectMembers();
        Map<String, MemberPermissionDto> projectMemberIds = members.getMembers().stream()
                .map(m -> MemberPermissionDto.builder().userId(m.getId()).memberStatus(m.getStatus()).build())
                .collect(Collectors.toMap(MemberPermissionDto::getUserId, m -> m));
        String localUserId = audioProject.getLocalUserId();
        projectMemberIds.put(localUserId, MemberPermissionDto.builder()
                .userId(localUserId)
                .memberStatus(MemberStatus.ACCEPTED)
                .build());
        return projectMemberIds;
    }

    /**
     * The whole merge runs as one block through runAndWaitForCompletion, so the caller returns
     * only after every member has been applied.
     */
    private void processResult(String projectId, ProjectPermissionsDto permissions) {
        javaFxRunner.runAndWaitForCompletion(() -> {
            AudioProject audioProject = projectStore.loadProjectById(projectId);
            // Entries for the local user are dropped, so the host can never change the local
            // user's own membership here.
            Collection<MemberPermissionDto> projectMembers = permissions.getProjectMembers().values().stream()
                    .filter(m -> !m.getUserId().contentEquals(audioProject.getLocalUserId()))
                    .collect(Collectors.toList());
            for (MemberPermissionDto member : projectMembers) {
                processMemberPermissions(member, audioProject);
            }
        });
    }

    /**
     * Process the {@link MemberPermissionDto} for a single AudioProject member.
     * If the member already exists in the {@link AudioProject}, then the permissions will be updated.
     * A new member association to the {@link AudioProject} will be created if the member is not already associated.
     */
    private void processMemberPermissions(MemberPermissionDto member, AudioProject audioProject) {
        // A null result means the member is not yet in the project, and that choice decides
        // between adding the member and updating it.
        ProjectMember localMember = audioProject.getProjectMembers().getMember(member.getUserId());
        if (localMember == null) {
            processNewMemberPermissions(member, audioProject);
        } else {
            processMemberPermissions(localMember, member, audioProject);
        }
    }

    /**
     * A new {@link ProjectMember} object is added to the {@link AudioProject}.
     * Only accepted members are added.
     */
    private void processNewMemberPermissions(MemberPermissionDto memberPermissionDto, AudioProject audioProject) {
        // Example: a DTO with status ACCEPTED whose musician is unknown is added as NOT_CONNECTED
        // with an empty name. A DTO with status INVITED or DECLINED adds nothing.
        String projectId = audioProject.getProjectInfo().getProjectId();
        String permissionMemberId = memberPermissionDto.getUserId();
        String permissionUsername = memberPermissionDto.getUsername();
        // Do not add players for members with status other than accepted.
        if (memberPermissionDto.getMemberStatus() == MemberStatus.ACCEPTED) {
            String memberName;
            MemberStatus memberStatus;
            // getMusician returning null is the only signal used to tell a connected member from
            // one not yet connected.
            Musician musician = musicianService.getMusician(permissionMemberId);
            // Without a known musician the member is marked as not connected.
            if (musician == null) {
                memberStatus = MemberStatus.NOT_CONNECTED;
                memberName = "";
            } else {
                memberStatus = MemberStatus.ACCEPTED;
                memberName = musician.getName();
            }
            // The username comes from the host's DTO, while the name comes only from the local
            // musician record.
            ProjectMemberDto memberDto = ProjectMemberDto.builder()
                    .projectId(projectId)
                    .id(permissionMemberId)
                    .status(memberStatus)
                    .name(memberName)
                    .username(permissionUsername)
                    .build();
            audioProject.addMember(memberDto);
            log.info("Added project member with status={} for memberId={} projectId{}",
                    memberStatus, permissionMemberId, projectId);
        }
    }

    /**
     * A {@link ProjectMember} object already exists in the {@link AudioProject}.
     * Its username is updated and its status is updated from the permission status.
     */
    private void processMemberPermissions(ProjectMember localMember,
            MemberPermissionDto memberPermissionDto,
            AudioProject audioProject) {
        String projectId = audioProject.getProjectInfo().getProjectId();
        String permissionMemberId = memberPermissionDto.getUserId();
        String permissionUsername = memberPermissionDto.getUsername();
        // The username is overwritten before any status check, so it changes even when the status
        // is left alone.
        localMember.setUsername(permissionUsername);
        // Example: a local member that is INVITED, receiving ACCEPTED, becomes ACCEPTED if a
        // musician is known and NOT_CONNECTED otherwise. A local member that is already ACCEPTED
        // or DECLINED keeps its status.
        if (memberPermissionDto.getMemberStatus() == MemberStatus.ACCEPTED) {
            // An acceptance only changes members that are invited or not connected.
            if (localMember.getStatus().isIn(MemberStatus.INVITED, MemberStatus.NOT_CONNECTED)) {
                MemberStatus memberStatus;
                // Ensure that a musician is associated with the player.  If not, the status must
                // be set to not yet connected.
                Musician musician = musicianService.getMusician(permissionMemberId);
                if (musician != null) {
                    memberStatus = MemberStatus.ACCEPTED;
                } else {
                    memberStatus = MemberStatus.NOT_CONNECTED;
                }
                localMember.setStatus(memberStatus);
                log.info("Updated member status={} for memberId={} projectId{}",
                        memberStatus, permissionMemberId, projectId);
            }
            // A decline only changes members that are still invited.
        } else if (localMember.getStatus() == MemberStatus.INVITED &&
                memberPermissionDto.getMemberStatus() == MemberStatus.DECLINED) {
            // This is the only path to DECLINED. Any other pairing of local and host status leaves
            // the status unchanged.
            localMember.setStatus(MemberStatus.DECLINED);
        }
    }

    /**
     * Capture the member permissions of a project without synchronizing them with a host.
     */
    private ProjectPermissionsDto captureProjectPermissions(AudioProject project) {
        // Unlike getProjectMemberDtos, this adds no entry for the local user and sets neither the
        // owner nor the project type. It still throws on duplicate member ids.
        Map<String, MemberPermissionDto> projectMembers = project.getProjectMembers().getMembers().stream()
                .map(m -> MemberPermissionDto.builder().userId(m.getId()).memberStatus(m.getStatus()).build())
                .collect(Collectors.toMap(MemberPermissionDto::getUserId, m -> m));
        ProjectPermissionsDto projectPermissionsDto = ProjectPermissionsDto.builder()
                .projectId(project.getProjectId())
                .projectMembers(projectMembers)
                .build();
        return projectPermissionsDto;
    }
}
