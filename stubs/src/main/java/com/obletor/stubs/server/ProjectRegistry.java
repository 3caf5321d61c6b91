/*
 * Stand-in for the maker's back-end server: the members of shared projects and their invite status,
 * kept in memory. The members' programs are told by datagram when the members change.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.netcomm.ProjectPermissionsNotificationDto;
import com.obletor.core.dto.project.MemberPermissionDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberStatusDto;
import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.dto.project.ProjectType;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.dto.common.SuccessResultDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectPermissionsSyncResultDto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ProjectRegistry {

    private final AccountRegistry accounts;
    private final ClientNotifier notifier;
    private final Map<String, Project> projects = new HashMap<>();

    ProjectRegistry(AccountRegistry accounts, ClientNotifier notifier) {
        this.accounts = accounts;
        this.notifier = notifier;
    }

    /**
     * The owner invites a user; the project becomes known here with its first invite.
     */
    synchronized SuccessResultDto invite(String requesterId, ProjectMemberStatusDto invite) {
        String projectId = invite.getProjectId();
        String inviteeId = invite.getUserId();
        if (projectId == null || !accounts.exists(inviteeId) || inviteeId.equals(requesterId)) {
            return result(false);
        }
        Project project = projects.computeIfAbsent(projectId, id -> new Project(requesterId));
        if (!project.ownerId.equals(requesterId)) {
            return result(false);
        }
        if (project.members.get(inviteeId) != MemberStatus.ACCEPTED) {
            project.members.put(inviteeId, MemberStatus.INVITED);
        }
        log.info("Project invite projectId={} userId={}", projectId, inviteeId);
        notifyMembers(projectId, project, requesterId);
        return result(true);
    }

    synchronized SuccessResultDto respond(String requesterId, ProjectMemberStatusDto response) {
        Project project = projects.get(response.getProjectId());
        MemberStatus answer = response.getMemberStatus();
        if (project == null || !requesterId.equals(response.getUserId()) || requesterId.equals(project.ownerId)
                || !project.members.containsKey(requesterId)
                || (answer != MemberStatus.ACCEPTED && answer != MemberStatus.DECLINED)) {
            return result(false);
        }
        project.members.put(requesterId, answer);
        log.info("Project invite answer projectId={} userId={} status={}", response.getProjectId(), requesterId,
                answer);
        notifyMembers(response.getProjectId(), project, requesterId);
        return result(true);
    }

    /**
     * Returns the members known here. When the owner syncs, the owner's member list decides who is a
     * member, while the answers given here (accepted, declined) are kept.
     */
    synchronized ProjectPermissionsSyncResultDto sync(String requesterId, ProjectPermissionsDto permissions) {
        String projectId = permissions.getProjectId();
        Project project = projects.get(projectId);
        if (project == null && projectId != null && requesterId.equals(permissions.getProjectOwnerId())) {
            project = new Project(requesterId);
            projects.put(projectId, project);
        }
        if (project == null || !project.members.containsKey(requesterId)) {
            return ProjectPermissionsSyncResultDto.builder().success(false).build();
        }
        if (project.ownerId.equals(requesterId)) {
            Map<String, MemberPermissionDto> ownerView = permissions.getProjectMembers() == null
                    ? Map.of() : permissions.getProjectMembers();
            String ownerId = project.ownerId;
            project.members.keySet().removeIf(id -> !id.equals(ownerId) && !ownerView.containsKey(id));
            for (MemberPermissionDto member : ownerView.values()) {
                if (member.getMemberStatus() != null && accounts.exists(member.getUserId())) {
                    project.members.putIfAbsent(member.getUserId(), member.getMemberStatus());
                }
            }
        }
        return ProjectPermissionsSyncResultDto.builder().success(true).value(permissionsOf(projectId, project)).build();
    }

    private ProjectPermissionsDto permissionsOf(String projectId, Project project) {
        Map<String, MemberPermissionDto> members = new LinkedHashMap<>();
        project.members.forEach((userId, status) -> members.put(userId, MemberPermissionDto.builder()
                .userId(userId)
                .username(accounts.username(userId))
                .memberStatus(status)
                .build()));
        return ProjectPermissionsDto.builder()
                .projectId(projectId)
                .projectOwnerId(project.ownerId)
                .projectType(ProjectType.SHARED_CONTROL)
                .projectMembers(members)
                .build();
    }

    private void notifyMembers(String projectId, Project project, String changedById) {
        ProjectPermissionsNotificationDto notification = ProjectPermissionsNotificationDto.builder()
                .projectId(projectId)
                .build();
        project.members.forEach((userId, status) -> {
            if (status == MemberStatus.ACCEPTED && !userId.equals(changedById)) {
                notifier.notifyUser(userId, ClientMessages.PROJECT_PERMISSIONS_NOTIFICATION, notification);
            }
        });
    }

    private static SuccessResultDto result(boolean success) {
        return SuccessResultDto.builder().success(success).value(success).build();
    }

    private static class Project {
        private final String ownerId;
        // user id -> status, the owner included
        private final Map<String, MemberStatus> members = new LinkedHashMap<>();

        Project(String ownerId) {
            this.ownerId = ownerId;
            members.put(ownerId, MemberStatus.ACCEPTED);
        }
    }
}
