package com.obletor.app.storage.project;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectToProjectDtoVisitor;
import com.obletor.core.dto.project.AudioProjectDto;

/**
 * This class is used to generate a JSON string
 * for the data contained within the AudioProject object.
 * It uses the ProjectToProjectDtoVisitor in order to collect
 * the data needed to generate the JSON string after it is
 * provided the AudioProject object.
 */
@Singleton
public class ProjectSerializer {

    /**
     * One Gson instance serves all calls, since Gson is thread-safe. Pretty printing produces
     * indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Provider<ProjectToProjectDtoVisitor> projectDtoVisitorProvider;

    @Inject
    public ProjectSerializer(Provider<ProjectToProjectDtoVisitor> projectDtoVisitorProvider) {
        this.projectDtoVisitorProvider = projectDtoVisitorProvider;
    }

    public String serializeProjectToJson(AudioProject audioProject) {
        AudioProjectDto projectDto = getProjectDto(audioProject);
        final String projectJson = GSON.toJson(projectDto);
        return projectJson;
    }

    private AudioProjectDto getProjectDto(AudioProject audioProject) {
        // The visitor is fetched on each call rather than held in a field, because it gathers
        // state into its DTO and this class is a singleton.
        ProjectToProjectDtoVisitor projectToProjectDtoVisitor = projectDtoVisitorProvider.get();
        // accept must run before getAudioProjectDto so that the DTO is filled in.
        audioProject.accept(projectToProjectDtoVisitor);
        AudioProjectDto dto = projectToProjectDtoVisitor.getAudioProjectDto();
        return dto;
    }
}
