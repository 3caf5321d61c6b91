/*
 * Fills the project archives window with four archived lists: parts, audio tracks, MIDI tracks and
 * arrangements. Each list is loaded as its own view with its own controller, from a collection of
 * the current project. initialize appends their roots to archivedLists in that order, which sets
 * the on-screen order, and keeps each child controller. done asks each child controller to clean
 * up and then closes the window, so cleanup runs only through done.
 */
package com.obletor.app.ui.controller.archives;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.controller.arrangement.ArchivedArrangementsController;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.controller.parts.ArchivedPartsController;
import com.obletor.app.ui.controller.tracks.ArchivedAudioTracksController;
import com.obletor.app.ui.controller.tracks.ArchivedMidiTracksController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ProjectArchivesController extends StageController {

    /**
     * Supplies the project whose collections feed every list. It is read once, in initialize.
     */
    private final CurrentProject currentProject;
    private final ProjectViewLoader viewLoader;

    @FXML public ScrollPane archivedScrollPane;
    @FXML public VBox archivedLists;
    @FXML private Button done;

    /**
     * These four controllers are kept so that done can reach their cleanup methods.
     */
    private ArchivedPartsController archivedPartsController;
    private ArchivedAudioTracksController archivedAudioTracksController;
    private ArchivedMidiTracksController archivedMidiTracksController;
    private ArchivedArrangementsController archivedArrangementsController;

    @Inject
    public ProjectArchivesController(CurrentProject currentProject, ProjectViewLoader viewLoader,
                                     StageControl stageControl) {
        super(stageControl);
        this.currentProject = currentProject;
        this.viewLoader = viewLoader;
    }

    @FXML
    public void initialize() {
        // Runs after FXML injection, so archivedLists is set. The lists show the collections of
        // whichever project is current at this moment.
        AudioProject audioProject = currentProject.getCurrentProject();

        ViewResource<Pane, ArchivedPartsController> archivedPartsView =
                viewLoader.loadArchivedPartsView(audioProject.getProjectParts());
        archivedPartsController = archivedPartsView.getController();
        archivedLists.getChildren().add(archivedPartsView.getRoot());

        ViewResource<Pane, ArchivedAudioTracksController> archivedAudioTracksView =
                viewLoader.loadArchivedAudioTracksView(audioProject.getProjectTracks());
        archivedAudioTracksController = archivedAudioTracksView.getController();
        archivedLists.getChildren().add(archivedAudioTracksView.getRoot());

        // The MIDI list gets the same getProjectTracks collection as the audio list; each loader
        // and controller decides which tracks it shows.
        ViewResource<Pane, ArchivedMidiTracksController> archivedMidiTracksView =
                viewLoader.loadArchivedMidiTracksView(audioProject.getProjectTracks());
        archivedMidiTracksController = archivedMidiTracksView.getController();
        archivedLists.getChildren().add(archivedMidiTracksView.getRoot());

        ViewResource<Pane, ArchivedArrangementsController> archivedArrangementsView =
                viewLoader.loadArchivedArrangementView(audioProject.getOwnerArrangements());
        archivedArrangementsController = archivedArrangementsView.getController();
        archivedLists.getChildren().add(archivedArrangementsView.getRoot());
    }

    /**
     * Calls cleanup on each list controller before closing; for arrangements this removes the map
     * listener from the arrangement collection.
     */
    public void done() {
        archivedPartsController.cleanup();
        archivedAudioTracksController.cleanup();
        archivedMidiTracksController.cleanup();
        archivedArrangementsController.cleanup();
        closeWindow();
    }
}
