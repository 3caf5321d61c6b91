package com.obletor.app.audio.export;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.inject.IsolatedInjectorBuilder;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.AudioProjectFactory;
import com.obletor.app.model.project.AudioProjectGuiceModule;
import com.obletor.app.storage.project.ProjectCopyInjectory;
import com.obletor.app.storage.project.ProjectCopyVisitor;
import com.obletor.app.ui.controller.export.ExportEncodingType;

/**
 * Isolated scope for exporting an audio project.
 * A child injector of an isolated injector keeps the export's object graph apart from the live one;
 * only the audio driver, media devices and profile control are shared.
 */
public class ExportScope {

    private final ProjectCopyInjectory projectCopyInjectory;
    private final ChannelMapper channelMapper;
    private final Injector isolatedInjector;

    /**
     * Builds the isolated injector for the export.
     *
     * @param injector Guice injector to construct delegates.
     */
    @Inject
    public ExportScope(final Injector injector) {
        this.projectCopyInjectory = injector.getInstance(ProjectCopyInjectory.class);
        this.channelMapper = injector.getInstance(ChannelMapper.class);

        // Only these three live instances are bound into the isolated injector that the export
        // graph is built from.
        final AudioDriver audioDriver = injector.getInstance(AudioDriver.class);
        final MediaDevices videoDevices = injector.getInstance(MediaDevices.class);
        final ProfileControl profileControl = injector.getInstance(ProfileControl.class);
        IsolatedInjectorBuilder isolatedInjectorBuilder = IsolatedInjectorBuilder.create()
                .bind(AudioDriver.class, audioDriver)
                .bind(MediaDevices.class, videoDevices)
                .bind(ProfileControl.class, profileControl);
        final Injector parentIsolatedInjector = isolatedInjectorBuilder.build();

        // The child injector adds the project bindings on top of the three shared instances.
        isolatedInjector = parentIsolatedInjector.createChildInjector(new AudioProjectGuiceModule());
    }

    /**
     * Must be called before the export begins.
     */
    public void initialize() {
        // Sets up the click output channels inside the isolated graph before any processor is
        // created from it.
        final ClickTonePlayer clickTonePlayer = isolatedInjector.getInstance(ClickTonePlayer.class);
        clickTonePlayer.setupDefaultOutputChannels();
    }

    /**
     * Creates an empty project from the source's project info, makes it current inside the scope,
     * and then fills it by visiting it with a copy visitor built from the source project.
     */
    public void copyAudioProjectToScope(final AudioProject audioProject) {
        final AudioProjectFactory audioProjectFactory = isolatedInjector.getInstance(AudioProjectFactory.class);
        final AudioProject isolatedProject = audioProjectFactory.createAudioProject(audioProject.getProjectInfo());

        final ProjectControl isolatedControl = isolatedInjector.getInstance(ProjectControl.class);
        isolatedControl.setCurrentProject(isolatedProject);

        final ProjectCopyVisitor createProjectCopyVisitor =
                projectCopyInjectory.createProjectCopyVisitor(audioProject);
        isolatedProject.accept(createProjectCopyVisitor);
    }

    /**
     * Create a new ExportProcessor that is injected within this scope.
     *
     * @param encodingType Determines the concrete ExportProcessor.
     * @return ExportProcessor
     */
    public ExportProcessor createExportProcessor(final ExportEncodingType encodingType) {
        // Exhaustive switch expression over the enum with no default, so adding an encoding type
        // without a case here fails to compile. Each processor comes from the isolated injector
        // and so shares the copied project.
        return switch(encodingType) {
            case WAV -> isolatedInjector.getInstance(WaveExportProcessor.class);
            case MP3 -> isolatedInjector.getInstance(Mp3ExportProcessor.class);
        };
    }

}
