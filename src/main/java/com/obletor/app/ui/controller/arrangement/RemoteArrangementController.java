/*
 * Shows one remote arrangement's steps as a plain VBox of step views, with no drag and drop or
 * step editing; audio export is the only action. setArrangement registers a step-change listener
 * and loads a view for each existing step. On every change the VBox children are rebuilt in the
 * arrangement's current order. Child nodes whose id is still among the step ids are reused, views
 * are loaded only for the other ids, and the id list then goes to assignDefaultStepOnChange.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.obletor.app.audio.export.AudioExport;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.util.EntityListChangeListener;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.ScrollTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * Controller for remote arrangements.
 * <p/>
 * Remote arrangements are read-only arrangements and
 * therefore cannot be modified in any way in this Obletor instance.
 */
public class RemoteArrangementController extends AbstractArrangementController {

    /**
     * Static, so one ScrollTo instance serves every remote arrangement view.
     */
    private static final ScrollTo SCROLL_TO = new ScrollTo(5.0);

    @FXML
    protected VBox steps;

    private RemoteArrangement arrangement;

    /**
     * FXML handler for exporting the content of
     * an arrangement to a file.
     */
    @FXML
    public void exportAudio() {
        super.exportAudio(arrangement);
    }

    @Inject
    public RemoteArrangementController(ProjectViewLoader viewLoader,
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

    public void setArrangement(RemoteArrangement arrangement) {
        super.setArrangement(arrangement);
        this.arrangement = arrangement;
        // The step listener is registered before the existing step views are loaded.
        this.arrangement.addViewListener(this::handleStepChange);
        for (RemoteArrangementStep step : arrangement.getSteps()) {
            ObservableList<Node> children = steps.getChildren();
            ViewResource<AnchorPane, RemoteArrangementStepController> stepView = loadStepView(step);
            children.add(stepView.getRoot());
        }
    }

    public RemoteArrangement getArrangement() {
        return arrangement;
    }

    @Override
    protected void ensureVisible(ScrollPane scrollPane, Node node) {
        // Scrolls to the node itself, unlike the owner controller, which scrolls to the node's
        // parent.
        SCROLL_TO.ensureVisible(node, scrollPane);
    }

    private ViewResource<AnchorPane, RemoteArrangementStepController> loadStepView(RemoteArrangementStep step) {
        // Here the step is offered as the default start step before its view is loaded, the
        // reverse of the owner controller's order.
        setDefaultStartStepOnAdd(step);
        ViewResource<AnchorPane, RemoteArrangementStepController> stepView = viewLoader.loadView(step);
        configureSelectedState(stepView);
        return stepView;
    }

    private void handleStepChange(EntityListChangeListener.Change<? extends RemoteArrangementStep> change) {
        // Rebuild the children in the current order,
        // reusing the views of steps that still exist
        List<String> currentIds = new ArrayList<>();
        for (RemoteArrangementStep step : change.getEntityList()) {
            currentIds.add(step.getId());
        }

        // Only children whose node id is still a step id are kept. Example: children a, b, c and
        // new order c, a, d reuse c and a, drop b and load a view for d.
        Map<String, Node> nodesToKeep = new HashMap<>();
        for (Node childView : steps.getChildrenUnmodifiable()) {
            if (currentIds.contains(childView.getId())) {
                nodesToKeep.put(childView.getId(), childView);
            }
        }

        ObservableList<Node> children = steps.getChildren();
        // Clearing first means each kept node is re-added once, at its position in the new order.
        children.clear();

        for (String currentId : currentIds) {
            if (nodesToKeep.containsKey(currentId)) {
                Node node = nodesToKeep.get(currentId);
                children.add(node);
            } else {
                // Ids without a kept node are looked up on the arrangement, and their views are
                // loaded with the same default-step and selection setup as at start.
                RemoteArrangementStep step = arrangement.getStep(currentId);
                ViewResource<AnchorPane, RemoteArrangementStepController> stepView = loadStepView(step);
                children.add(stepView.getRoot());
            }
        }
        assignDefaultStepOnChange(currentIds);
    }
}
