/*
 * A factory that creates a new ProjectSyncTransmitter on each call, pairing the per-sync project,
 * remote id and callbacks with injected dependencies.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;

@Singleton
public class ProjectSyncTransmitterInjectory {

    private final EntityChangeCaptureVisitorInjectory changeCaptureVisitorInjectory;
    /**
     * These providers are asked again on every create call, so each transmitter gets whatever
     * instance the injector's bindings supply at that moment.
     */
    private final Provider<ShareService> shareServiceProvider;
    private final Provider<ProjectStore> projectStoreProvider;
    private final Provider<JavaFxRunner> javaFxRunnerProvider;

    @Inject
    public ProjectSyncTransmitterInjectory(EntityChangeCaptureVisitorInjectory changeCaptureVisitorInjectory,
            Provider<ShareService> shareServiceProvider,
            Provider<ProjectStore> projectStoreProvider,
            Provider<JavaFxRunner> javaFxRunnerProvider) {
        this.changeCaptureVisitorInjectory = changeCaptureVisitorInjectory;
        this.shareServiceProvider = shareServiceProvider;
        this.projectStoreProvider = projectStoreProvider;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
    }

    public ProjectSyncTransmitter createProjectSyncTransmitter(String projectId,
            String remoteId,
            Runnable onActivity,
            Runnable onFailure) {
        // The transmitter is built with new, so its @Inject constructor is not used by the
        // injector here, and the visitor factory is shared by every transmitter.
        return new ProjectSyncTransmitter(projectId,
                remoteId,
                onActivity,
                onFailure,
                changeCaptureVisitorInjectory,
                shareServiceProvider.get(),
                projectStoreProvider.get(),
                javaFxRunnerProvider.get());
    }
}
