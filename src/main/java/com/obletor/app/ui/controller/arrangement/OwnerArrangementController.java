/*
 * Shows one owner arrangement's steps as draggable views in a VBoxDragPane and mirrors the
 * arrangement's step list into them. setArrangement uses the injected steps pane, so it comes
 * after FXML loading; it registers a step-change listener, forwards drop moves to the arrangement
 * and loads a view for each existing step. On a step change, views are removed by step id, views
 * are loaded for added steps, and the full id list then goes to assignDefaultStepOnChange. Step
 * creation, arrangement deletion and audio export are handed to the arrangement, the view loader
 * and the base class.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.obletor.app.audio.export.AudioExport;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.util.EntityListChangeListener;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.custom.dragndrop.VBoxDragPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.ScrollTo;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;

/**
 * Controller for owner arrangements.
 * <p/>
 * This controller also supports drag and drop operations
 * for ordering owner arrangement steps.
 */
public class OwnerArrangementController extends AbstractArrangementController {

    /**
     * Static, so one ScrollTo instance serves every owner arrangement view.
     */
    private static final ScrollTo SCROLL_TO = new ScrollTo(5.0);

    @FXML
    protected VBoxDragPane steps;

    @FXML
    private Button createStep;

    @FXML
    private Button deleteArrangement;

    private OwnerArrangement arrangement;

    @Inject
    public OwnerArrangementController(ProjectViewLoader viewLoader,
                                      SongModeSequencer songModeSequencer,
                                      AudioExport audioExport,
                                      PreferencesStore preferencesStore,
                                      CurrentProject currentProject,
                                      JavaFxRunner javaFxRunner) {
        super(viewLoader,
                songModeSequencer,
                audioExport,
                preferencesStore,
                currentProject,
                javaFxRunner);
    }

    @FXML
    public void initialize() {
        // While a dragged step image moves, the inherited stepsScrollPane scrolls so the image
        // stays visible.
        steps.setOnDragImageMoved(n -> SCROLL_TO.ensureVisible(n, stepsScrollPane));
    }

    /**
     * FXML handler for creating new {@link OwnerArrangementStep}s.
     */
    @FXML
    public void createStep() {
        arrangement.addStep();
    }

    /**
     * FXML handler for deleting owner arrangements.
     * <p/>
     * Opens the delete confirmation view.
     */
    @FXML
    public void deleteArrangement() {
        // Deletion is not done here; the view loader opens a confirmation view for this
        // arrangement.
        viewLoader.loadArrangementDeleteView(arrangement);
    }

    @FXML
    public void exportAudio() {
        super.exportAudio(arrangement);
    }

    public void setArrangement(OwnerArrangement arrangement) {
        super.setArrangement(arrangement);
        this.arrangement = arrangement;
        // The step listener is registered before the existing steps are loaded.
        this.arrangement.addViewListener(this::handleStepChange);
        // Drop moves are passed to the arrangement's moveStep, so the model, not the pane, decides
        // the step order.
        steps.setOnMoveDrop(this.arrangement::moveStep);
        for (OwnerArrangementStep step : arrangement.getSteps()) {
            loadStepView(step);
        }
    }

    public OwnerArrangement getArrangement() {
        return arrangement;
    }

    @Override
    protected void ensureVisible(ScrollPane scrollPane, Node node) {
        // Scrolls to the node's parent rather than the node itself, unlike the remote controller.
        SCROLL_TO.ensureVisible(node.getParent(), scrollPane);
    }

    /**
     * Each step view is appended to the drag pane, given selection handling, and then offered as
     * the default start step.
     */
    private void loadStepView(OwnerArrangementStep step) {
        ViewResource<AnchorPane, OwnerArrangementStepController> stepView = viewLoader.loadView(step);
        steps.addItem(stepView.getRoot());
        configureSelectedState(stepView);
        setDefaultStartStepOnAdd(step);
    }

    private void handleStepChange(EntityListChangeListener.Change<? extends OwnerArrangementStep> change) {
        // Removed views are dropped by step id before added ones load, so a step that is both
        // removed and added gets a fresh view.
        for (OwnerArrangementStep step : change.getRemovedEntities()) {
            String stepId = step.getId();
            steps.removeItem(stepId);
        }

        for (OwnerArrangementStep step : change.getAddedEntities()) {
            loadStepView(step);
        }

        // The ids follow the order of the arrangement's full step list after the change.
        List<String> currentIds = new ArrayList<>();
        for (OwnerArrangementStep step : change.getEntityList()) {
            currentIds.add(step.getId());
        }
        assignDefaultStepOnChange(currentIds);
    }
}
