/*
 * Starts project syncs with project members and with the server, and each public entry point does
 * nothing without a server session. Member syncs go through projectSyncProcessor, either two-way
 * for one member or outbound to every accepted, online member listed in cached permissions. A
 * server sync runs through the project's SyncCoordinator: it syncs permissions, reads members from
 * the stored project, starts syncs with online members, sends the remaining offline member ids to
 * the data sync, then stores the project and raises a synced event. Progress from the data sync
 * keeps the coordinator active, and the sync is always completed in a finally block.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.project.MemberPermissionDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.util.ProgressConsumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Service for synchronizing projects with project members and the server.
 */
@Slf4j
@Singleton
public class SyncService {

    private final ProfileControl profileControl;
    private final MusicianService musicianService;
    private final ServerSession serverSession;
    private final ProjectPermissionsSyncService projectPermissionsSyncService;
    private final ProjectDataSyncService projectDataSyncService;
    private final ProjectStore projectStore;
    private final ProjectSyncProcessor projectSyncProcessor;
    private final ProjectsSyncCoordinator projectsSyncCoordinator;
    private final ProjectUpdateEvents projectUpdateEvents;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public SyncService(ProfileControl profileControl,
                       MusicianService musicianService,
                       ServerSession serverSession,
                       ProjectPermissionsSyncService projectPermissionsSyncService,
                       ProjectDataSyncService projectDataSyncService,
                       ProjectSyncProcessor projectSyncProcessor,
                       ProjectStore projectStore,
                       ProjectsSyncCoordinator projectsSyncCoordinator,
                       ProjectUpdateEvents projectUpdateEvents,
                       JavaFxRunner javaFxRunner) {
        this.profileControl = profileControl;
        this.serverSession = serverSession;
        this.projectPermissionsSyncService = projectPermissionsSyncService;
        this.projectDataSyncService = projectDataSyncService;
        this.projectSyncProcessor = projectSyncProcessor;
        this.projectsSyncCoordinator = projectsSyncCoordinator;
        this.musicianService = musicianService;
        this.projectStore = projectStore;
        this.projectUpdateEvents = projectUpdateEvents;
        this.javaFxRunner = javaFxRunner;
    }

    /**
     * Initiate a two-way sync between this machine and the indicated remote entity.
     */
    public void syncProjectMemberTwoWay(String projectId, String memberId) {
        // Without a session the request is dropped, not queued; this holds for all three public
        // methods.
        if (serverSession.hasSession()) {
            startSequentialProjectSync(memberId, projectId, true);
        }
    }

    /**
     * Initiate a sync that is outbound only from this machine.
     */
    public void syncProjectMembersOutbound(String projectId) {
        if (serverSession.hasSession()) {

            // Uses cached permissions rather than the stored project; an empty Optional means no
            // member sync is started.
            Optional<ProjectPermissionsDto> projectPermission =
                    projectPermissionsSyncService.captureCachedProjectPermissions(projectId);

            // Passing false starts member syncs with requestSyncBack off, which makes this
            // outbound only; the returned offline ids are not used here.
            projectPermission.ifPresent(permissionsDto ->
                    initiateOnlineMemberSync(permissionsDto, false));
        }
    }

    /**
     * Sync the project data to the server.
     */
    public void syncProjectWithServer(String projectId) {
        if (serverSession.hasSession()) {
            log.info("Request sync for projectId={}", projectId);
            // Actual work is deferred to the project's server SyncCoordinator, which may queue it
            // behind a running sync.
            runServerSync(projectId);
        }
    }

    /**
     * Load the permissions from the stored project and return as a
     * project permissions object used for tracking permissions on the server.
     */
    private ProjectPermissionsDto captureProjectPermissions(String projectId) {

        // Returns the value built by the supplier handed to javaFxRunner, so the project load and
        // member mapping run through that runner.
        return javaFxRunner.runAndWaitForResult(
                () -> {
                    AudioProject project = projectStore.loadProjectById(projectId);
                    // Collectors.toMap throws IllegalStateException if two members share an id,
                    // which would abort the server sync.
                    Map<String, MemberPermissionDto> projectMembers =
                            project.getProjectMembers().getMembers().stream()
                                    .map(m ->
                                            MemberPermissionDto.builder()
                                                    .userId(m.getId())
                                                    .memberStatus(m.getStatus())
                                                    .build())
                                    .collect(
                                            Collectors.toMap(
                                                    MemberPermissionDto::getUserId, m -> m));

                    ProjectPermissionsDto projectPermissionsDto =
                            ProjectPermissionsDto.builder()
                                    .projectId(projectId)
                                    .projectMembers(projectMembers)
                                    .build();
                    return projectPermissionsDto;
                }
        );
    }

    private void runServerSync(String projectId) {

        SyncCoordinator serverSyncCoordinator =
                projectsSyncCoordinator.getProjectServerSyncCoordinator(projectId);

        // The lambda receives the syncId generated by the coordinator; only this id can complete
        // the sync or refresh its activity.
        serverSyncCoordinator.runSyncRequest(syncId -> {
            try {
                log.info("Server sync started syncId={}", syncId);
                // Permissions are synced before they are captured, so the member list read next is
                // the one stored after that sync.
                projectPermissionsSyncService.syncProjectPermissions(projectId);
                ProjectPermissionsDto projectPermissionsDto = captureProjectPermissions(projectId);
                // Online accepted members get a sync started now with requestSyncBack on; the
                // offline ones are collected for the server data sync.
                Set<String> offlineMemberIds =
                        initiateOnlineMemberSync(projectPermissionsDto, true);

                // Each progress callback refreshes the coordinator's activity time; without it a
                // transfer running past the coordinator's 30-second timeout would look stalled and
                // let a queued request run.
                ProgressConsumer progressConsumer =
                        (v, t) -> serverSyncCoordinator.activityDetected(syncId);
                projectDataSyncService.performProjectServerSync(
                        profileControl.getCurrentUserId(),
                        offlineMemberIds,
                        projectId,
                        progressConsumer);

                // The project is written from cache and the synced event fired only when the data
                // sync returns without throwing.
                projectStore.storeProjectFromCache(projectId);
                projectUpdateEvents.projectSynced(projectId);
            } finally {
                log.info("Server sync complete syncId={}", syncId);
                serverSyncCoordinator.completeSync(syncId);
            }
        });
    }

    private Set<String> initiateOnlineMemberSync(ProjectPermissionsDto projectPermissionsDto,
                                                 boolean requestSyncBack) {

        // Stays empty if there are no members, no accepted members, or all accepted members are
        // online or unknown.
        Set<String> offlineMemberIds = new HashSet<>();
        Map<String, MemberPermissionDto> projectMembers = projectPermissionsDto.getProjectMembers();
        if (!projectMembers.isEmpty()) {
            String projectId = projectPermissionsDto.getProjectId();

            log.info("Request online member sync for projectId={}", projectId);

            /* Initiate a sync to members that are online */
            for (MemberPermissionDto member : projectMembers.values()) {
                MemberStatus memberStatus = member.getMemberStatus();
                String memberId = member.getUserId();
                // Only ACCEPTED members are synced or counted as offline; every other status is
                // logged and skipped.
                if (memberStatus == MemberStatus.ACCEPTED) {

                    Musician musician = musicianService.getMusician(memberId);
                    // A member with no Musician record is skipped silently and is not added to the
                    // offline set.
                    if (musician != null) {
                        if (musician.getStatus() == MusicianStatus.ONLINE) {
                            // ONLINE starts a peer sync now; any other musician status puts the id
                            // in the offline set returned to the server sync.
                            startSequentialProjectSync(memberId, projectId, requestSyncBack);
                        } else {
                            offlineMemberIds.add(memberId);
                        }
                    }
                }
                else {
                    log.info("Skipping member sync for status={} memberId={}", memberStatus, memberId);
                }
            }
        }
        return offlineMemberIds;
    }

    /**
     * Start a project sync with the indicated musician.
     */
    private void startSequentialProjectSync(String memberId, String projectId, boolean requestSyncBack) {
        Musician musician = musicianService.getMusician(memberId);

        log.info("Requesting sync start for project {} with member {} : {}",
                projectId, musician.getName(), memberId);

        // The musician name is read only for the log line; the sync itself is keyed by member id
        // and project id.
        projectSyncProcessor.initiateProjectSync(memberId, projectId, requestSyncBack);
    }

}
