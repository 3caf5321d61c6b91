/*
 * Binds one owner arrangement step's view to its step: a reps text field and a combo box that
 * picks the step's part from the owner parts and every remote parts collection of the current
 * project. setStep fills the availableItems list, subscribes to part maps, to remote parts
 * collections and to each part's archived flag, then links the combo box and reps field with the
 * step in both directions. An archived part is only offered when it is the step's current part.
 * Part renames rebuild the combo box items through resetItems while keeping the chosen value.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.Parts;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.ListItem;

import java.util.ArrayList;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/**
 * Controller for the steps in owner arrangements.
 */
@SuppressWarnings("PMD.AccessorMethodGeneration")
public class OwnerArrangementStepController extends AbstractArrangementStepController {

    @FXML
    private TextField reps;

    @FXML
    private ComboBox<ListItem<? extends Part>> parts;

    @FXML
    private MenuButton menu;

    @FXML
    private MenuItem deleteMenuItem;

    /**
     * Parts offered in the combo box; resetItems installs this list as the combo box items.
     */
    private final ObservableList<ListItem<? extends Part>> availableItems =
            FXCollections.observableArrayList(new ArrayList<>());

    private final CurrentProject currentProject;
    private final JavaFxRunner javaFxRunner;

    // Refreshes the combo box when a part is renamed
    private final ChangeListener<String> itemNameChangeListener =
            (observable, oldValue, newValue) -> resetItems();

    @Inject
    public OwnerArrangementStepController(CurrentProject currentProject,
                                          SongModeSequencer songModeSequencer,
                                          JavaFxRunner javaFxRunner) {
        super(songModeSequencer);
        this.currentProject = currentProject;
        this.javaFxRunner = javaFxRunner;
    }

    @Override
    public void setStep(ArrangementStep step) {
        // The inherited step must be set first, since addPartsToAvailableItems reads its part id.
        super.setStep(step);
        OwnerParts ownerParts = currentProject.getCurrentProject().getOwnerParts();
        addPartsToAvailableItems(ownerParts);
        ownerParts.addViewListener(this::handlePartChange);

        ProjectParts projectParts = currentProject.getCurrentProject().getProjectParts();
        for (RemoteParts remoteParts : projectParts.getAllRemoteParts()) {
            addRemoteParts(remoteParts);
        }
        projectParts.addRemotePartsViewListener(this::handleRemotePartsChange);

        // Installs availableItems as the combo box items before selectPart searches them below.
        resetItems();

        // Clearing the combo box also clears the step's part id.
        parts.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                step.setPartId(null);
            } else {
                Part newItem = newValue.getItem();
                step.setPartId(newItem.getId());
            }
        });

        reps.focusedProperty().addListener((observable, oldValue, newValue) -> processRepsFocus(newValue));

        // The reps text is filled from the step before the reps listener below is attached.
        reps.setText(String.valueOf(step.getReps()));
        String partId = step.getPartId();
        selectPart(partId);

        // Model changes flow back to the view: reps updates the text, and a new part id is looked
        // up in the combo box items.
        step.reps().addListener((observable, oldValue, newValue) -> {
            reps.textProperty().set(newValue.toString());
        });
        step.partId().addListener((observable, oldValue, newValue) -> selectPart(newValue));
    }

    // Selects the text on focus; on focus loss stores a positive value or restores the current one
    @VisibleForTesting
    void processRepsFocus(Boolean isFocused) {
        if (isFocused) {
            // selectAll is deferred with runLater instead of running inside the focus listener.
            javaFxRunner.runLater(() -> reps.selectAll());
        } else {
            try {
                int value = Integer.parseInt(reps.getText());
                // Example: "3" stores 3; "0", "-2" or "abc" put the step's current reps back into
                // the field, say "4".
                if (value > 0) {
                    step.setReps(value);
                    return;
                }
            } catch (NumberFormatException e) {
                // Not a number, the current value is restored below
            }
            reps.setText(String.valueOf(step.getReps()));
        }
    }

    /**
     * FXML handler for deleting steps.
     */
    @FXML
    public void deleteStep() {
        OwnerArrangements arrangements = currentProject.getCurrentProject().getOwnerArrangements();
        // The arrangement is found through the step's arrangement id, and the step is then deleted
        // from it by id.
        OwnerArrangement arrangement = arrangements.getArrangement(step.getArrangementId());
        arrangement.deleteStep(step.getId());
    }

    private void handleRemotePartsChange(MapChangeListener.Change<? extends String, ? extends RemoteParts> change) {
        // Every part of the removed collection leaves availableItems by id, whether archived or
        // not.
        if (change.wasRemoved()) {
            RemoteParts parts = change.getValueRemoved();
            for (Part part : parts.getParts()) {
                availableItems.removeIf(p -> part.getId().equals(p.getId()));
            }
        }
        if (change.wasAdded()) {
            addRemoteParts(change.getValueAdded());
        }
    }

    private void addRemoteParts(RemoteParts remoteParts) {
        addPartsToAvailableItems(remoteParts);
        // The shared handlePartChange listener is attached to each remote parts map, so later part
        // additions and removals reach the combo box.
        remoteParts.addViewListener(this::handlePartChange);
    }

    private void addPartsToAvailableItems(Parts<? extends Part> parts) {
        for (Part part : parts.getParts()) {
            // An archived part is still listed when it is the step's current part, so the current
            // selection stays valid.
            if (!part.isArchived() || part.getId().equals(step.getPartId())) {
                addAvailableItem(part);
            }

            // The listener is attached to every part, including archived ones not listed now, so
            // unarchiving one later offers it.
            part.archivedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    String id = part.getId();
                    // The step's own part stays listed when it is archived.
                    if (!id.equals(step.getPartId())) {
                        availableItems.removeIf(p -> id.equals(p.getId()));
                    }
                } else if (availableItems.stream().noneMatch(p -> part.getId().equals(p.getId()))) {
                    addAvailableItem(part);
                }
            });
        }
    }

    private void selectPart(String partId) {
        // Linear search by id through the combo box items; when no item matches, for example a
        // null id, the value stays unchanged.
        for (ListItem<? extends Part> listItem : parts.getItems()) {
            if (listItem.getId().equals(partId)) {
                parts.setValue(listItem);
                break;
            }
        }
    }

    private void handlePartChange(MapChangeListener.Change<? extends String, ? extends Part> change) {
        // Removal is handled before addition, so a replaced part entry loses its old item first.
        if (change.wasRemoved()) {
            removePart(change);
        }

        if (change.wasAdded()) {
            addPart(change);
        }
    }

    private void addPart(MapChangeListener.Change<? extends String, ? extends Part> change) {
        Part value = change.getValueAdded();
        addAvailableItem(value);
    }

    private void addAvailableItem(Part part) {
        StringProperty nameProperty = part.nameProperty();
        // To ensure that we only add once
        nameProperty.removeListener(itemNameChangeListener);
        nameProperty.addListener(itemNameChangeListener);
        // Each call appends a new ListItem.
        availableItems.add(new ListItem<>(part));
    }

    /**
     * Setting null and then the previous item makes the combo box redisplay a renamed value; the
     * value listener fires both times, so the step's part id is briefly null before the old id is
     * restored.
     */
    protected void resetItems() {
        // existing value
        ListItem<? extends Part> listItem = parts.getValue();
        // reapply the items and restore the previous value
        parts.setItems(availableItems);
        parts.setValue(null);
        parts.setValue(listItem);
    }

    private void removePart(MapChangeListener.Change<? extends String, ? extends Part> change) {
        // Only the first combo box item with the removed part's id is removed; after resetItems
        // these items are availableItems.
        String removedId = change.getValueRemoved().getId();
        for (ListItem<? extends Part> item : parts.getItems()) {
            if (item.getId().equals(removedId)) {
                parts.getItems().remove(item);
                break;
            }
        }
    }
}
