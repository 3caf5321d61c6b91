/*
 * Shared base for arrangement editor controllers, wiring a SongModeSequencer to the arrangement's
 * step views. setArrangement hands the arrangement to the sequencer, binds the name field both
 * ways and calls setupStart. When a subclass passes a step view to configureSelectedState, its
 * selected and starting styles are painted right away. They are repainted through runLater
 * whenever the sequencer's selected or starting step changes. A newly selected step is scrolled
 * into view through the subclass's ensureVisible, and helpers keep a start step assigned as steps
 * are added or removed.
 */
package com.obletor.app.ui.controller.arrangement;

import com.obletor.app.audio.export.AudioExport;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.controller.export.ExportMediaController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public abstract class AbstractArrangementController {

    protected final ProjectViewLoader viewLoader;
    protected final SongModeSequencer songModeSequencer;
    protected final AudioExport audioExport;
    private final PreferencesStore preferencesStore;
    private final CurrentProject currentProject;
    private final JavaFxRunner javaFxRunner;

    @FXML protected Button exportButton;
    @FXML protected TextField arrangementName;
    @FXML protected ScrollPane stepsScrollPane;

    public AbstractArrangementController(ProjectViewLoader viewLoader,
                                         SongModeSequencer songModeSequencer,
                                         AudioExport audioExport,
                                         PreferencesStore preferencesStore,
                                         CurrentProject currentProject,
                                         JavaFxRunner javaFxRunner
                                         ) {
        this.viewLoader = viewLoader;
        this.songModeSequencer = songModeSequencer;
        this.audioExport = audioExport;
        this.preferencesStore = preferencesStore;
        this.currentProject = currentProject;
        this.javaFxRunner = javaFxRunner;
    }

    protected void setArrangement(Arrangement<? extends ArrangementStep> arrangement) {
        // setupStart is called only after the sequencer holds the new arrangement. Because the
        // binding is bidirectional, typing in the name field renames the arrangement and a rename
        // elsewhere updates the field.
        songModeSequencer.setArrangement(arrangement);
        arrangementName.textProperty().bindBidirectional(arrangement.nameProperty());
        songModeSequencer.setupStart();
    }

    /**
     * Opens the export dialog as a modal for the given arrangement, which need not be the one set
     * on the sequencer.
     */
    public void exportAudio(Arrangement<? extends ArrangementStep> arrangement) {
        StageViewResource<Parent, ExportMediaController> view
                = viewLoader.loadFxmlModal("/fxml/export/ExportMedia.fxml");
        view.getController().setArrangement(arrangement);
        view.show();
    }

    /** Sets listener to update selected and starting step styling. */
    protected void configureSelectedState(ViewResource<AnchorPane, ? extends AbstractArrangementStepController> stepView) {
        // The first styling runs directly on the calling thread. Later updates from the two
        // sequencer listeners are posted through javaFxRunner.runLater, so the style changes
        // happen on the JavaFX thread.
        AbstractArrangementStepController stepController = stepView.getController();
        updateSelectedStartStyle(stepView, stepController, songModeSequencer.getCurrentStep());
        updateStartingStateStyle(stepController, songModeSequencer.getStartStep());

        songModeSequencer.addSelectedStepListener((ob, ov, nv) -> {
            javaFxRunner.runLater(() -> updateSelectedStartStyle(stepView, stepController, nv));
        });

        songModeSequencer.addStartingStepListener((ob, ov, nv) -> {
            javaFxRunner.runLater(() -> updateStartingStateStyle(stepController, nv));
        });
    }

    private void updateStartingStateStyle(AbstractArrangementStepController stepController,
                                             ArrangementStep currentStartingStep) {
        stepController.updateStartingStepStyle(currentStartingStep);
    }

    private void updateSelectedStartStyle(
            ViewResource<AnchorPane, ? extends AbstractArrangementStepController> stepView,
            AbstractArrangementStepController stepController,
            ArrangementStep currentSelectedStep) {
        // Every registered step controller receives each selection change. Only the one whose step
        // is the same object marks itself selected and is scrolled into view; the others clear
        // their selected style.
        boolean isSelected = stepController.updateSelectedState(currentSelectedStep);
        if (isSelected) {
            ensureVisible(stepsScrollPane, stepView.getRoot());
        }
    }

    /** Ensures a node is visible in a scrollpane. */
    abstract protected void ensureVisible(ScrollPane scrollPane, Node node);

    /** Sets default start step to the first added step. */
    protected void setDefaultStartStepOnAdd(ArrangementStep step) {
        // Only a step added while no start step exists becomes the start, so later additions leave
        // the start alone.
        ArrangementStep startStep = songModeSequencer.getStartStep();
        if (startStep == null) {
            songModeSequencer.setStartingStep(step.getId());
        }
    }

    /** Ensures default start step assigned on change to items (e.g., removed). */
    protected void assignDefaultStepOnChange(List<String> currentIds) {
        // Has four cases. An empty list clears the start step. With no start step, the first id is
        // chosen. A start step whose id is no longer present also falls back to the first id.
        // Otherwise nothing changes. For example, ids [b, c] after removing start step a gives
        // start b.
        ArrangementStep startStep = songModeSequencer.getStartStep();
        if (currentIds.size() == 0) {
            songModeSequencer.setStartingStep(null);
        } else if (startStep == null) {
            songModeSequencer.setStartingStep(currentIds.get(0));
        } else if (!currentIds.contains(startStep.getId())) {
            songModeSequencer.setStartingStep(currentIds.get(0));
        }
    }
}
