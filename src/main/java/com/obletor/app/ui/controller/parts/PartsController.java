/*
 * Keeps one vertical box in step with whichever project is open. When the project changes, it
 * tears down the old project's views and builds new ones. The owner parts view goes at index 0,
 * and each remote parts view is inserted at index 1, so later remote views appear above earlier
 * ones. One listener on the project's remote parts map adds a view whenever a member's parts are
 * added. Loaded views are tracked in fields so their controllers can be told to drop their
 * listeners on teardown.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * Shows the {@link ProjectParts} of the current project: the {@link OwnerParts}
 * first, followed by the {@link RemoteParts} of each project member.
 */
@Singleton
public class PartsController {
    
    @FXML
    private VBox allParts;
    
    private final ProjectViewLoader viewLoader;
    
    private final ProjectControl projectControl;
    
    /**
     * Held in a field so the same instance that was registered can be passed again for removal; a
     * new lambda would be a different object.
     */
    private final MapChangeListener<String, RemoteParts> remotePartsListener = c -> handleRemotePartsChange(
            c);
    
    private AudioProject audioProject;
    
    private Optional<ViewResource<BorderPane, OwnerPartsController>> ownerPartsView = Optional
            .empty();
    
    /**
     * Keyed by the owner id of each remote parts set; used at teardown to reach every remote
     * controller.
     */
    private final Map<String, ViewResource<BorderPane, RemotePartsController>> remotePartsViews = new ConcurrentHashMap<>();
    
    @Inject
    public PartsController(Injector injector) {
        this.viewLoader = injector.getInstance(ProjectViewLoader.class);
        this.projectControl = injector.getInstance(ProjectControl.class);
    }
    
    public void initialize() {
        // Both sides are Optional: the first project has no old one, and closing a project leaves
        // no new one.
        projectControl.addProjectChangeListener((oldProject, newProject) -> {
            oldProject.ifPresent(project -> clearAudioProject(project));
            
            newProject.ifPresent(project -> setAudioProject(project));
        });
    }
    
    private void clearAudioProject(AudioProject project) {
        allParts.getChildren().clear();
        
        // The controllers must drop their model listeners before the view references are
        // discarded.
        ownerPartsView.ifPresent(view -> view.getController().clearOwnerParts());
        ownerPartsView = Optional.empty();
        
        remotePartsViews.values().stream()
                .forEach(view -> view.getController().clearRemoteParts());
        remotePartsViews.clear();
        
        ProjectParts projectParts = project.getProjectParts();
        projectParts.removeRemotePartsProjectListener(remotePartsListener);
    }
    
    private void setAudioProject(AudioProject audioProject) {
        this.audioProject = audioProject;
        allParts.getChildren().clear();
        
        loadOwnerParts();
        loadAllRemoteParts();
        
        ProjectParts projectParts = audioProject.getProjectParts();
        projectParts.addRemotePartsViewListener(remotePartsListener);
    }
    
    private void handleRemotePartsChange(
            MapChangeListener.Change<? extends String, ? extends RemoteParts> change) {
        // Only additions are handled; a removed entry is ignored here.
        if (change.wasAdded()) {
            loadRemotePartsView(change.getValueAdded());
        }
    }
    
    private void loadOwnerParts() {
        OwnerParts ownerParts = audioProject.getOwnerParts();
        
        ViewResource<BorderPane, OwnerPartsController> view = viewLoader.loadView(ownerParts);
        
        // setAudioProject clears the box just before this, so index 0 is valid and puts owner
        // parts at the top.
        allParts.getChildren().add(0, view.getRoot());
        ownerPartsView = Optional.of(view);
    }
    
    private void loadAllRemoteParts() {
        for (RemoteParts remoteParts : audioProject.getProjectParts().getAllRemoteParts()) {
            loadRemotePartsView(remoteParts);
        }
    }
    
    private void loadRemotePartsView(RemoteParts remoteParts) {
        ViewResource<BorderPane, RemotePartsController> view = viewLoader.loadView(remoteParts);
        remotePartsViews.put(remoteParts.getOwnerId(), view);
        // Index 1 places each remote view right after the owner view, which must already be in the
        // box, or the insert throws IndexOutOfBoundsException. Example: members A then B give the
        // order owner, B, A.
        allParts.getChildren().add(1, view.getRoot());
    }
    
}
