/*
 * Builds a ProjectLoaderVisitor for a project DTO, fetching the AudioDriver from its provider on
 * each call rather than once when this singleton is constructed.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.core.dto.project.AudioProjectDto;

@Singleton
public class ProjectLoaderInjectory {

    private final Provider<AudioDriver> audioDriverProvider;

    @Inject
    public ProjectLoaderInjectory(Provider<AudioDriver> audioDriverProvider) {
        this.audioDriverProvider = audioDriverProvider;
    }

    public ProjectLoaderVisitor createProjectLoaderVisitor(AudioProjectDto audioProjectDto) {
        return new ProjectLoaderVisitor(audioProjectDto, audioDriverProvider.get());
    }
}
