/*
 * Runs a four-message peer handshake that synchronises one project between the local user and one
 * remote member. The initiator sends PROJECT_SYNC_START_REQUEST carrying its local version status.
 * The receiver compares that status with the one it calculates for the requestor and returns the
 * comparison in PROJECT_SYNC_START_RESPONSE. The initiator then transmits the changes the
 * comparison selects and sends PROJECT_SYNC_END_REQUEST. The receiver answers with
 * PROJECT_SYNC_END_RESPONSE, on which the initiator completes the sync. The SyncCoordinator for
 * each project and member pair supplies the sync id carried in every message, and a requestor may
 * ask the receiver to start a sync in the reverse direction.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.compare.VersionComparator;
import com.obletor.core.compare.VersionComparisonDto;
import com.obletor.core.dto.netcomm.ProjectPeerSyncEndDto;
import com.obletor.core.dto.netcomm.ProjectPeerSyncRequestDto;
import com.obletor.core.dto.netcomm.ProjectPeerSyncResponseDto;
import com.obletor.core.dto.project.VersionStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.SendMessage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectSyncProcessor {

    private final ProfileControl profileControl;
    private final ProjectStore projectStore;
    private final VersionStatus versionStatus;
    private final VersionComparator versionComparator;
    private final ProjectSyncTransmitterInjectory syncTransmitterInjectory;
    /**
     * Hands out one SyncCoordinator per project and member pair. Every handler looks it up again
     * by the ids in the incoming message.
     */
    private final ProjectsSyncCoordinator projectsSyncCoordinator;
    private final PeerComm peerComm;
    /**
     * Gates both the incoming start request and the incoming start response. A refusal turns
     * either step into a cancellation.
     */
    private final CanSyncCheck syncCheck;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public ProjectSyncProcessor(ProfileControl profileControl,
            ProjectStore projectStore,
            VersionStatus versionStatus,
            VersionComparator versionComparator,
            ProjectSyncTransmitterInjectory syncTransmitterInjectory,
            ProjectsSyncCoordinator projectsSyncCoordinator,
            PeerComm peerComm,
            CanSyncCheck syncCheck,
            JavaFxRunner javaFxRunner) {
        this.profileControl = profileControl;
        this.projectStore = projectStore;
        this.versionStatus = versionStatus;
        this.versionComparator = versionComparator;
        this.syncTransmitterInjectory = syncTransmitterInjectory;
        this.projectsSyncCoordinator = projectsSyncCoordinator;
        this.peerComm = peerComm;
        this.syncCheck = syncCheck;
        this.javaFxRunner = javaFxRunner;
    }

    /**
     * The coordinator passes a sync id to the callback. That id is copied into every later message
     * of this exchange so that replies can be matched to this sync.
     */
    public void initiateProjectSync(String remoteId, String projectId, boolean requestSyncBack) {
        SyncCoordinator syncCoordinator = projectsSyncCoordinator.getProjectMemberSyncCoordinator(projectId, remoteId);
        syncCoordinator.runSyncRequest(syncId -> {
            log.info("Member sync started syncId={} memberId={} projectId={}", syncId, remoteId, projectId);

            // The project is read through javaFxRunner, and the result is awaited before the
            // request is built.
            VersionStatusDto versionStatusDto = javaFxRunner.runAndWaitForResult(() -> calculateLocalStatus(projectId));
            ProjectPeerSyncRequestDto syncRequest = ProjectPeerSyncRequestDto.builder()
                    .projectId(projectId)
                    .requestorId(profileControl.getCurrentUserId())
                    .syncId(syncId)
                    .syncBackRequested(requestSyncBack)
                    .versionStatus(versionStatusDto)
                    .build();
            log.info("Sending PROJECT_SYNC_START_REQUEST syncId={} memberId={} projectId={}", 
                    syncId, remoteId, projectId);
            sendPeerMessage(remoteId, ClientMessages.PROJECT_SYNC_START_REQUEST, syncRequest);
        });
    }

    /**
     * remoteId is taken from requestorId, which each sender fills with its own user id. The reply
     * echoes the incoming syncId unchanged, so the initiator's coordinator can recognise it.
     */
    public void processSyncStartRequest(ProjectPeerSyncRequestDto request) {
        long syncId = request.getSyncId();
        String remoteId = request.getRequestorId();
        String projectId = request.getProjectId();
        log.info("Received PROJECT_SYNC_START_REQUEST syncId={} memberId={} projectId={}", 
                syncId, remoteId, projectId);
        if (syncCheck.canSync(request)) {
            // This is the requestor's own status. The status calculated on the next line is this
            // side's record of the same requestor, and the two are compared.
            VersionStatusDto requestorComponentsRemoteStatus = request.getVersionStatus();
            VersionStatusDto requestorComponentsLocalStatus = javaFxRunner.runAndWaitForResult(() ->
                    calculateRemoteStatus(projectId, remoteId));
            VersionComparisonDto comparisonDto = versionComparator.compare(requestorComponentsRemoteStatus,
                    requestorComponentsLocalStatus);
            ProjectPeerSyncResponseDto messageDto = ProjectPeerSyncResponseDto.builder()
                    .projectId(projectId)
                    .requestorId(profileControl.getCurrentUserId())
                    .syncId(syncId)
                    .success(true)
                    .versionComparison(comparisonDto)
                    .build();
            sendPeerMessage(remoteId, ClientMessages.PROJECT_SYNC_START_RESPONSE, messageDto);
            log.info("Sending PROJECT_SYNC_START_RESPONSE syncId={} memberId={} projectId={} success=true", 
                    syncId, remoteId, projectId);
        } else {
            log.info("Cancelling for syncId={} memberId={} projectId={}", syncId, remoteId, projectId);
            // A refusal is still answered, with success false and no comparison, so that the
            // initiator can end its sync.
            ProjectPeerSyncResponseDto messageDto = ProjectPeerSyncResponseDto.builder()
                    .projectId(projectId)
                    .requestorId(profileControl.getCurrentUserId())
                    .syncId(syncId)
                    .success(false)
                    .build();
            sendPeerMessage(remoteId, ClientMessages.PROJECT_SYNC_START_RESPONSE, messageDto);
            log.info("Sending PROJECT_SYNC_START_RESPONSE syncId={} memberId={} projectId={} success=false", 
                    syncId, remoteId, projectId);
        }
        
        // This runs whether or not the request was accepted, and it passes false so the reverse
        // sync cannot ask again. For example, A asks B with sync-back set to true; B replies and
        // then starts B to A with false, so A does not start a third sync.
        if (request.isSyncBackRequested()) {
            initiateProjectSync(remoteId, projectId, false);
        }
    }

    public void processSyncStartResponse(ProjectPeerSyncResponseDto request) {
        long syncId = request.getSyncId();
        String remoteId = request.getRequestorId();
        String projectId = request.getProjectId();
        log.info("Received PROJECT_SYNC_START_RESPONSE syncId={} memberId={} projectId={}",
                syncId, remoteId, projectId);
        SyncCoordinator syncCoordinator = projectsSyncCoordinator.getProjectMemberSyncCoordinator(projectId, remoteId);
        // Both checks must pass. A response for a sync id the coordinator no longer treats as
        // active is cancelled instead of acted on.
        if (syncCheck.canSync(request) && syncCoordinator.isActive(syncId)) {
            log.info("Sending local changes syncId={} memberId={} projectId={}", syncId, remoteId, projectId);
            // Each shared change reports activity to the coordinator for this sync id, and any
            // failure completes the sync.
            sendLocalChangesToRemote(projectId, request.getVersionComparison(), remoteId,
                    () -> syncCoordinator.activityDetected(syncId),
                    () -> syncCoordinator.completeSync(syncId));
            // The end request is sent only after sendLocalChangesToRemote has returned.
            ProjectPeerSyncEndDto peerSyncEndDto = ProjectPeerSyncEndDto.builder()
                    .syncId(syncId)
                    .projectId(projectId)
                    .requestorId(profileControl.getCurrentUserId())
                    .build();
            sendPeerMessage(remoteId, ClientMessages.PROJECT_SYNC_END_REQUEST, peerSyncEndDto);
            log.info("Sending PROJECT_SYNC_END_REQUEST syncId={} memberId={} projectId={}",
                    syncId, remoteId, projectId);
        } else {
            log.info("Cancelling for syncId={} memberId={} projectId={}", syncId, remoteId, projectId);
            // Completing here releases the sync for a refused response or for a response to a sync
            // that is no longer active.
            syncCoordinator.completeSync(syncId);
        }
    }

    /**
     * The receiver only echoes the ids back; it keeps no state for the sync.
     */
    public void processSyncEndRequest(ProjectPeerSyncEndDto request) {
        long syncId = request.getSyncId();
        String projectId = request.getProjectId();
        String remoteId = request.getRequestorId();
        log.info("Received PROJECT_SYNC_END_REQUEST syncId={} memberId={} projectId={}",
                syncId, remoteId, projectId);
        ProjectPeerSyncEndDto response = ProjectPeerSyncEndDto.builder()
                .syncId(syncId)
                .projectId(projectId)
                .requestorId(profileControl.getCurrentUserId())
                .build();
        sendPeerMessage(remoteId, ClientMessages.PROJECT_SYNC_END_RESPONSE, response);
        log.info("Sending PROJECT_SYNC_END_RESPONSE syncId={} memberId={} projectId={}",
                syncId, remoteId, projectId);
    }

    public void processSyncEndResponse(ProjectPeerSyncEndDto request) {
        long syncId = request.getSyncId();
        String projectId = request.getProjectId();
        String remoteId = request.getRequestorId();
        log.info("Received PROJECT_SYNC_END_RESPONSE syncId={} memberId={} projectId={}",
                syncId, remoteId, projectId);
        SyncCoordinator syncCoordinator = projectsSyncCoordinator.getProjectMemberSyncCoordinator(projectId, remoteId);
        // completeSync is called without an isActive check, so a late end response still completes
        // the sync id it names.
        syncCoordinator.completeSync(syncId);
        log.info("Member sync completed syncId={} memberId={} projectId={}", syncId, remoteId, projectId);
    }

    /**
     * A new transmitter is made for every response and is bound to this project, this remote
     * member and these callbacks.
     */
    private void sendLocalChangesToRemote(
            String projectId,
            VersionComparisonDto comparison,
            String remoteId,
            Runnable onActivity,
            Runnable onFailure) {
        ProjectSyncTransmitter syncTransmitter =
                syncTransmitterInjectory.createProjectSyncTransmitter(projectId, remoteId, onActivity, onFailure);
        syncTransmitter.sendChanges(comparison);
    }

    /**
     * The message type is the enum constant's name. The peer connection is looked up again for
     * each message rather than held.
     */
    private void sendPeerMessage(String memberId, ClientMessages messageType, Object messageDto) {
        SendMessage sendMessage = SendMessage.createSendMessage()
                .type(messageType.name())
                .dto(messageDto)
                .build();
        PeerConnect peerConnect = peerComm.getPeerConnect(memberId);
        peerConnect.sendMessage(sendMessage);
    }

    private VersionStatusDto calculateLocalStatus(String projectId) {
        AudioProject project = projectStore.loadProjectById(projectId);
        long start = System.nanoTime();
        VersionStatusDto versionStatusDto = versionStatus.calculateLocalStatus(project.getLocalUserId(), project);
        // The nanoTime difference is divided by 1e6 to give milliseconds. For example, 2,500,000
        // ns is logged as 2.500ms.
        double elapsed = (System.nanoTime() - start) / 1e6;
        log.info(String.format("Calculated local status in %.3fms", elapsed));
        return versionStatusDto;
    }

    private VersionStatusDto calculateRemoteStatus(String projectId, String remoteId) {
        AudioProject project = projectStore.loadProjectById(projectId);
        long start = System.nanoTime();
        // The status is calculated for remoteId rather than for the project's local user, which is
        // the only difference from calculateLocalStatus.
        VersionStatusDto versionStatusDto = versionStatus.calculateRemoteStatus(remoteId, project);
        double elapsed = (System.nanoTime() - start) / 1e6;
        log.info(String.format("Calculated local status in %.3fms", elapsed));
        return versionStatusDto;
    }
}
