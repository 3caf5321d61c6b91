/*
 * Lists the current user's server projects that have no local copy, and restores a chosen one onto
 * disk. findMissingProjects sends an async list request, and its response handler compares the
 * server project ids with those in the project store. recoverProject sends a restore request; a
 * successful reply builds an audio project, downloads its take files and project file through a
 * file sync processor, and then indexes it in the store. Failures reach the caller's error
 * callback, either from the client or as a non-timeout HttpError built when the server reports no
 * success.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.AudioProjectFactory;
import com.obletor.app.model.project.AudioProjectGuiceModule;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.HttpError;
import com.obletor.app.netcomm.client.request.ListProjectsRequestMessage;
import com.obletor.app.netcomm.client.request.ProjectRestoreRequestMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.core.dto.netcomm.ListProjectsRequestDto;
import com.obletor.core.dto.netcomm.ProjectRestoreRequestDto;
import com.obletor.core.dto.netcomm.ProjectRestoreSummaryDto;
import com.obletor.core.dto.netcomm.ServerFileItemDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.netcomm.msg.dto.project.ListProjectsResultDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectRestoreResultDto;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Service that recovers projects from the server to support data recovery.
 */
@Singleton
public class ProjectDataRecoveryService {
    /**
     * Supplies the current user id, which is placed in both the list and the restore requests.
     */
    private final ProfileControl profileControl;
    private final ClientComm clientComm;
    private final ProjectStore projectStore;
    private final AudioProjectFactory audioProjectFactory;
    private final FileSyncProcessorInjectory fileSyncProcessorInjectory;

    @Inject
    public ProjectDataRecoveryService(Injector injector,
                                      ProfileControl profileControl,
                                      ClientComm clientComm,
                                      ProjectStore projectStore,
                                      FileSyncProcessorInjectory fileSyncProcessorInjectory) {
        // A child injector adds the bindings from AudioProjectGuiceModule to those of the parent.
        // The factory is taken from it once when the service is built, so every recovered project
        // is created by this one factory instance.
        Injector audioProjectInjector = injector.createChildInjector(new AudioProjectGuiceModule());
        this.audioProjectFactory = audioProjectInjector.getInstance(AudioProjectFactory.class);

        this.profileControl = profileControl;
        this.clientComm = clientComm;
        this.projectStore = projectStore;
        this.fileSyncProcessorInjectory = fileSyncProcessorInjectory;
    }

    /**
     * Find projects on the server that don't exist locally.
     * @param listCallback Consumer to receive the list of missing project information.
     * @param errorCallback Consumer to be called when an error occurs.
     */
    public void findMissingProjects(Consumer<List<ProjectInfoDto>> listCallback,
                                    Consumer<HttpError> errorCallback) {
        // The response callback runs handleListResponse, which filters the server's list;
        // transport errors go straight to errorCallback.
        ListProjectsRequestMessage request = ListProjectsRequestMessage
                .builder()
                .requestDto(ListProjectsRequestDto
                        .builder()
                        .userId(profileControl.getCurrentUserId())
                        .build())
                .responseCallback(result -> handleListResponse(listCallback, errorCallback, result))
                .errorCallback(errorCallback)
                .build();
        clientComm.sendRequestAsync(request);
    }

    /**
     * Recover a project from the server.
     * @param projectInfoDto The project to recover.
     * @param errorCallback Consumer to be called when an error occurs.
     */
    public void recoverProject(ProjectInfoDto projectInfoDto,
                               Consumer<HttpError> errorCallback) {
        String projectId = projectInfoDto.getProjectId();
        ProjectRestoreRequestMessage request = ProjectRestoreRequestMessage
                .builder()
                .requestDto(ProjectRestoreRequestDto.builder()
                        .projectId(projectId)
                        .userId(profileControl.getCurrentUserId())
                        .build())
                .responseCallback(result -> {
                    // A reply that arrives but reports failure is turned into an HttpError marked
                    // as not a timeout, so the caller receives every kind of failure through the
                    // same callback.
                    if (result.getSuccess()) {
                        handleRestoreResponse(projectInfoDto, result);
                    } else {
                        errorCallback.accept(HttpError.createHttpError()
                                .timeout(false)
                                .build());
                    }
                })
                .errorCallback(errorCallback)
                .build();
        clientComm.sendRequest(request);
    }

    /**
     * Turns a successful restore reply into local files. It builds an AudioProject from the same
     * DTO the caller passed and resolves where the store keeps that project. The project's audio
     * and MIDI vault locators then tell the file sync processor where take files go. The processor
     * gets a progress consumer that ignores all updates.
     */
    private void handleRestoreResponse(ProjectInfoDto projectInfoDto,
                                       ProjectRestoreResultDto result) {
        if (result.getSuccess()) {
            AudioProject audioProject = audioProjectFactory.createAudioProject(projectInfoDto);
            Path projectFilePath = projectStore.getProjectPath(audioProject);
            ProjectTakeFileLocator projectTakeFileLocator =
                    new ProjectTakeFileLocator(
                            audioProject.getAudioVaultFileLocator(),
                            audioProject.getMidiVaultFileLocator());
            ProjectRestoreSummaryDto restoreSummaryDto = result.getValue();

            FileSyncProcessor fileSyncProcessor = fileSyncProcessorInjectory
                    .createFileSyncProcessor(projectTakeFileLocator, (v, t) -> {});

            // The project file is downloaded into the directory that holds the project path, not
            // onto the path itself.
            Path projectDirectory = projectFilePath.getParent();

            // Download recovered files.
            fileSyncProcessor.restoreTakeFiles(restoreSummaryDto);
            ServerFileItemDto fileItemDto = restoreSummaryDto.getAudioProjectDownload();
            fileSyncProcessor.downloadProjectFile(projectDirectory, fileItemDto.getUrl());

            // Index project.
            projectStore.indexProject(projectInfoDto);
        }
    }

    /**
     * Keeps only the server projects whose id is absent from the local store, in server order. For
     * example, server ids a, b, c with local ids b, d give a list of a and c. An empty server
     * list, or a store that already holds every id, gives an empty list, which is still passed to
     * listCallback.
     */
    private void handleListResponse(Consumer<List<ProjectInfoDto>> listCallback,
                                    Consumer<HttpError> errorCallback,
                                    ListProjectsResultDto result) {
        if (result.getSuccess()){
            List<ProjectInfoDto> serverProjects = result.getValue();
            List<ProjectInfo> localProjects = projectStore.listProjects();
            // A set makes each membership test constant time instead of scanning the local list
            // once per server project.
            Set<String> localProjectIds = localProjects.stream()
                    .map(ProjectInfo::getProjectId)
                    .collect(Collectors.toSet());
            List<ProjectInfoDto> missingProjects = serverProjects.stream()
                    .filter(p -> !localProjectIds.contains(p.getProjectId()))
                    .collect(Collectors.toList());
            listCallback.accept(missingProjects);
        } else {
            errorCallback.accept(HttpError.createHttpError()
                    .timeout(false)
                    .build());
        }
    }
}
