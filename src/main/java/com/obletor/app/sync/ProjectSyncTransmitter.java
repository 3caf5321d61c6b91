/*
 * Sends one project's changes to a single remote member. sendChanges walks the stored project with
 * a capture visitor built from the version comparison, inside javaFxRunner, and waits for it to
 * finish. Only after that does it share each captured change, and then each captured delete,
 * through ShareService, with this transmitter's remote id and callbacks.
 * ProjectSyncTransmitterInjectory makes a new instance for each sync.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.obletor.app.model.history.EntityChange;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.compare.VersionComparisonDto;

public class ProjectSyncTransmitter {

    private final ShareService shareService;
    private final JavaFxRunner javaFxRunner;
    private final EntityChangeCaptureVisitorInjectory changeCaptureVisitorInjectory;
    private final ProjectStore projectStore;
    private final String projectId;
    private final String remoteId;
    private final Runnable onActivity;
    private final Runnable onFailure;

    @Inject
    public ProjectSyncTransmitter(String projectId,
            String remoteId,
            Runnable onActivity,
            Runnable onFailure,
            EntityChangeCaptureVisitorInjectory changeCaptureVisitorInjectory,
            ShareService shareService,
            ProjectStore projectStore,
            JavaFxRunner javaFxRunner) {
        this.projectId = projectId;
        this.remoteId = remoteId;
        this.onActivity = onActivity;
        this.onFailure = onFailure;
        this.changeCaptureVisitorInjectory = changeCaptureVisitorInjectory;
        this.shareService = shareService;
        this.projectStore = projectStore;
        this.javaFxRunner = javaFxRunner;
    }

    public void sendChanges(VersionComparisonDto comparison) {
        // Only the project walk runs inside the runner. The sharing calls below happen after it
        // returns.
        EntityChangeCaptureVisitor changeCaptureVisitor = javaFxRunner.runAndWaitForResult(() -> {
            AudioProject audioProject = projectStore.loadProjectById(projectId);
            EntityChangeCaptureVisitor visitor =
                    changeCaptureVisitorInjectory.createEntityChangeCaptureVisitor(comparison);
            audioProject.accept(visitor);
            return visitor;
        });

        changeCaptureVisitor.getEntityChanges().forEach(this::shareChange);
        // Deletes are shared after all changes, and each one goes through the same shareChange
        // call with the same callbacks.
        changeCaptureVisitor.getEntityDeletes().forEach(this::shareChange);
    }

    private void shareChange(EntityChange change) {
        shareService.shareChange(change, remoteId, onActivity, onFailure);
    }
}
