/*
 * Synchronises one local project with the server for a set of members. performProjectServerSync
 * gathers the project's take file locators and a DTO snapshot through javaFxRunner, builds a file
 * sync processor with the caller's progress consumer, and sends a sync request naming the
 * requestor and the members. When the reply succeeds and the requestor's data format is current,
 * the processor syncs the take files. The remote members' version statuses are then applied to a
 * freshly loaded project, whose DTO is uploaded as the project file. Errors from the client are
 * only logged at debug level.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectToProjectDtoVisitor;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.HttpError;
import com.obletor.app.netcomm.client.request.ProjectDataSyncMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.netcomm.ProjectDataSyncSummaryDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectDataSyncRequestDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectDataSyncResultDto;
import com.obletor.core.util.ProgressConsumer;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectDataSyncService {
    private final ProjectStore projectStore;
    private final ClientComm hostClient;
    /**
     * Each capture calls get on the provider instead of sharing one visitor field, because the
     * visitor keeps the DTO it builds.
     */
    private final Provider<ProjectToProjectDtoVisitor> projectToProjectDtoVisitorProvider;
    private final FileSyncProcessorInjectory fileSyncProcessorInjectory;
    private final RemoteVersionStatusReceiver remoteVersionStatusReceiver;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public ProjectDataSyncService(ProjectStore projectStore,
                                  ClientComm hostClient,
                                  Provider<ProjectToProjectDtoVisitor> projectToProjectDtoVisitorProvider,
                                  FileSyncProcessorInjectory fileSyncProcessorInjectory,
                                  RemoteVersionStatusReceiver remoteVersionStatusReceiver,
                                  JavaFxRunner javaFxRunner) {
        this.projectStore = projectStore;
        this.hostClient = hostClient;
        this.projectToProjectDtoVisitorProvider = projectToProjectDtoVisitorProvider;
        this.fileSyncProcessorInjectory = fileSyncProcessorInjectory;
        this.remoteVersionStatusReceiver = remoteVersionStatusReceiver;
        this.javaFxRunner = javaFxRunner;
    }

    /**
     * The project is loaded twice, once for the locators and once for the DTO. Each load runs
     * inside runAndWaitForResult, so this method continues with the returned value. requestorId
     * and syncMemberIds are passed to the server unchanged.
     */
    public void performProjectServerSync(String requestorId,
                                          Set<String> syncMemberIds,
                                          String projectId,
                                          ProgressConsumer progressConsumer) {
        ProjectTakeFileLocator projectTakeFileLocator = javaFxRunner.runAndWaitForResult(() -> captureProjectTakeFileLocator(projectId));
        FileSyncProcessor fileSyncProcessor = fileSyncProcessorInjectory.createFileSyncProcessor(projectTakeFileLocator, progressConsumer);
        AudioProjectDto audioProjectDto = javaFxRunner.runAndWaitForResult(() -> captureProjectDto(projectId));
        ProjectDataSyncRequestDto dataSyncRequestDto = ProjectDataSyncRequestDto
                .builder()
                .requestorId(requestorId)
                .syncMemberIds(syncMemberIds)
                .audioProject(audioProjectDto)
                .build();
        requestAndWaitForServerSync(dataSyncRequestDto, projectId, fileSyncProcessor);
    }

    private ProjectTakeFileLocator captureProjectTakeFileLocator(String projectId) {
        AudioProject audioProject = projectStore.loadProjectById(projectId);
        return new ProjectTakeFileLocator(audioProject.getAudioVaultFileLocator(), audioProject.getMidiVaultFileLocator());
    }

    /**
     * Loads the project by id and delegates to the overload that takes an AudioProject.
     */
    private AudioProjectDto captureProjectDto(String projectId) {
        AudioProject audioProject = projectStore.loadProjectById(projectId);
        AudioProjectDto audioProjectDto = captureProjectDto(audioProject);
        return audioProjectDto;
    }

    /**
     * The project walks the visitor through accept, and the visitor's accumulated DTO is read
     * afterwards, so getAudioProjectDto must come after accept.
     */
    private AudioProjectDto captureProjectDto(AudioProject audioProject) {
        ProjectToProjectDtoVisitor projectToProjectDtoVisitor = projectToProjectDtoVisitorProvider.get();
        audioProject.accept(projectToProjectDtoVisitor);
        AudioProjectDto audioProjectDto = projectToProjectDtoVisitor.getAudioProjectDto();
        return audioProjectDto;
    }

    private void requestAndWaitForServerSync(ProjectDataSyncRequestDto dataSyncRequestDto,
                                             String projectId,
                                             FileSyncProcessor fileSyncProcessor) {
        ProjectDataSyncMessage serverSyncRequest = ProjectDataSyncMessage
                .builder()
                .requestDto(dataSyncRequestDto)
                .responseCallback(result -> processResponse(result, projectId, fileSyncProcessor))
                .errorCallback(this::printError)
                .build();

        hostClient.sendRequest(serverSyncRequest);
    }

    /**
     * Does nothing when the reply fails or the requestor's data format is not current; in that
     * case no take files are synced and no project file is uploaded.
     */
    private void processResponse(ProjectDataSyncResultDto result,
                                 String projectId,
                                 FileSyncProcessor fileSyncProcessor) {
        try {
            if (result.getSuccess() && result.getValue().getRequestorDataFormatStatus().isCurrent()) {
                ProjectDataSyncSummaryDto syncSummaryDto = result.getValue();
                fileSyncProcessor.syncTakeFiles(syncSummaryDto);
                // The project is reloaded after the take files are synced, and the remote version
                // statuses are applied to it. Its DTO is captured from that same instance, so the
                // uploaded file carries the statuses just received.
                AudioProjectDto audioProjectDto = javaFxRunner.runAndWaitForResult(() -> {
                    AudioProject audioProject = projectStore.loadProjectById(projectId);
                    remoteVersionStatusReceiver.processRemoteStatus(audioProject, syncSummaryDto.getVersionStatusByRemoteMember());
                    return captureProjectDto(audioProject);
                });
                String projectUploadUrl = syncSummaryDto.getProjectFileUpload().getUrl();
                fileSyncProcessor.uploadProjectFile(audioProjectDto, projectUploadUrl);
            }
        } catch (Exception e) {
            String message = String.format("Failure occurred while syncing files for projectId=%s", projectId);
            log.error(message, e);
            throw e;
        }
    }

    private void printError(HttpError error) {
        log.debug("HTTP request to sync failed.");
    }
}
