/*
 * Decides whether a peer sync message from a remote member should be acted on, for three message
 * kinds: request, response and end. Each public canSync loads the local project by the message's
 * project id inside javaFxRunner.runAndWaitForResult and returns the boolean that lambda produces.
 * All three kinds require the requestor to be an ACCEPTED member of the loaded project. A request
 * must also match the local data format version, and a response must report success.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.netcomm.ProjectPeerSyncEndDto;
import com.obletor.core.dto.netcomm.ProjectPeerSyncRequestDto;
import com.obletor.core.dto.netcomm.ProjectPeerSyncResponseDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.VersionStatusDto;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CanSyncCheck {

    private final ProjectStore projectStore;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public CanSyncCheck(ProjectStore projectStore, JavaFxRunner javaFxRunner) {
        this.projectStore = projectStore;
        this.javaFxRunner = javaFxRunner;
    }


    /**
     * Checks an incoming sync request. Loading and validation share one lambda, so both checks see
     * the same AudioProject instance.
     */
    public boolean canSync(ProjectPeerSyncRequestDto request) {
        return javaFxRunner.runAndWaitForResult(() -> {
            AudioProject audioProject = projectStore.loadProjectById(request.getProjectId());
            return canSync(request, audioProject);
        });
    }

    /**
     * Same flow for a sync response. The response's own success flag is checked before membership.
     */
    public boolean canSync(ProjectPeerSyncResponseDto request) {
        return javaFxRunner.runAndWaitForResult(() -> {
            AudioProject audioProject = projectStore.loadProjectById(request.getProjectId());
            return canSync(request, audioProject);
        });
    }

    /**
     * Same flow for a sync end message, which is judged on membership alone.
     */
    public boolean canSync(ProjectPeerSyncEndDto request) {
        return javaFxRunner.runAndWaitForResult(() -> {
            AudioProject audioProject = projectStore.loadProjectById(request.getProjectId());
            return canSync(request, audioProject);
        });
    }

    private boolean canSync(ProjectPeerSyncRequestDto request, AudioProject audioProject) {
        // && short-circuits: with local format 3 and requested format 4, the format check logs and
        // returns false, and the member lookup never runs.
        return validateDataFormat(request.getVersionStatus(), audioProject) &&
                validateMemberStatus(request.getRequestorId(), audioProject);
    }

    private boolean canSync(ProjectPeerSyncResponseDto request, AudioProject audioProject) {
        return validateSuccess(request) &&
                validateMemberStatus(request.getRequestorId(), audioProject);
    }

    private boolean canSync(ProjectPeerSyncEndDto request, AudioProject audioProject) {
        return validateMemberStatus(request.getRequestorId(), audioProject);
    }

    private boolean validateSuccess(ProjectPeerSyncResponseDto request) {
        return request.isSuccess();
    }

    private boolean validateDataFormat(VersionStatusDto remoteStatus, AudioProject audioProject) {
        // The remote format comes from the project info nested in the request's version status,
        // and the local format from the loaded project's info. The two ints must be exactly equal;
        // a newer or older format is not tolerated.
        ProjectInfoDto remoteProjectInfo = remoteStatus.getProjectInfoStatus();        int requestedFormat = remoteProjectInfo.getDataFormatVersion();        int localFormat = audioProject.getProjectInfo().getDataFormatVersion();
        if (requestedFormat != localFormat) {
            log.info("Skipping sync due to incompatible projects: Local format '{}' vs. request format '{}'.",
                    localFormat, requestedFormat);
            return false;
        }
        return true;
    }

    private boolean validateMemberStatus(String remoteId, AudioProject audioProject) {
        // remoteId is the requestor id taken from the message. Any status other than ACCEPTED
        // rejects the sync, and the status is logged with the id.
        ProjectMember remoteMember = audioProject.getProjectMembers().getMember(remoteId);
        MemberStatus status = remoteMember.getStatus();
        if (status != MemberStatus.ACCEPTED) {
            log.info("Skipping sync due to status={} for memberId={}", status, remoteId);
            return false;
        }
        return true;
    }
}
