/*
 * Base for dialogs that copy a take into another part of the current project. After FXML
 * injection, initialize shows the part combo box only while it has items and otherwise shows a
 * no-parts message. It also makes the timing-mismatch label's visibility follow its managed flag.
 * Subclasses call setTake with the take and its source part, which lists every non-archived part
 * except the source and flags when the chosen part's beats or tempo differ from the source's. copy
 * passes the selection to the subclass's copyTake and closes the window, or warns when nothing is
 * selected.
 */
package com.obletor.app.ui.controller.takes;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.Take;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.ListItem;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SingleSelectionModel;

public abstract class TakeCopyController<TakeT extends Take> extends StageController {
  @FXML private Label takeName;
  @FXML private ComboBox<ListItem<? extends Part>> selectedPart;
  @FXML private Label noPartsMessage;
  @FXML private Label timingMismatchMessage;

  @FXML private Button copyButton;
  @FXML private Button cancelButton;

  private final CurrentProject currentProject;

  /**
   * Set by setTake; copy passes it to copyTake.
   */
  protected TakeT take;

  public TakeCopyController(CurrentProject currentProject, StageControl stageControl) {
    super(stageControl);
    this.currentProject = currentProject;
  }

  @FXML
  public void initialize() {
    // With zero items the combo is unmanaged and hidden, so it takes no layout space and the
    // no-parts message is managed and shown instead.
    selectedPart.managedProperty().bind(Bindings.greaterThan(Bindings.size(selectedPart.getItems()), 0));
    noPartsMessage.managedProperty().bind(Bindings.not(selectedPart.managedProperty()));
    selectedPart.visibleProperty().bind(selectedPart.managedProperty());
    noPartsMessage.visibleProperty().bind(noPartsMessage.managedProperty());
    // The mismatch label's managed flag is set by the selection listener in setTake, and this
    // binding makes it visible whenever it is managed.
    timingMismatchMessage.visibleProperty().bind(timingMismatchMessage.managedProperty());
  }

  public void setTake(TakeT take, Part sourcePart) {
    var sourceTiming = sourcePart.getTiming();

    // The listener is registered before the items are added and captures the source timing, so
    // each selection is compared against the part the take came from.
    selectedPart.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      var destinationPart = newValue.getItem();
      var destinationTiming = destinationPart.getTiming();
      timingMismatchMessage.managedProperty().set(timingMismatch(sourceTiming, destinationTiming));
    });

    this.take = take;
    takeName.textProperty().bind(take.nameProperty());

    // Parts are compared by id with equals, so the source part never appears as a destination.
    var sourcePartId = sourcePart.getId();

    // populate parts
    AudioProject currentProject = this.currentProject.getCurrentProject();
    currentProject.getProjectParts()
      .allPartsStream()
      .filter(p -> !sourcePartId.equals(p.getId()))
      .filter(p -> (!p.isArchived()))
      .forEach(p -> selectedPart.getItems().add(new ListItem<>(p)));
  }

  @FXML
  public void copy() {
    SingleSelectionModel<ListItem<? extends Part>>
      selectionModel = selectedPart.getSelectionModel();
      ListItem<? extends Part> selectedItem = selectionModel.getSelectedItem();
    // The selected item is null when the user has chosen no part, which leads to the warning
    // instead of a copy.
    if (selectedItem != null) {
      copyTake(selectedItem.getItem(), take);
      closeWindow();
    } else {
      getStageControl().showPopUp("Take Copy Failed", "No Part Selected", Alert.AlertType.WARNING);
    }
  }

  @FXML
  public void cancel() {
    closeWindow();
  }

  protected abstract void copyTake(Part part, TakeT take);

  private boolean timingMismatch(TimingDto sourceTiming, TimingDto destinationTiming) {
    // Both beats and tempo must be equal; for example, equal beats with a different tempo still
    // counts as a mismatch.
    var match = destinationTiming.getBeats() == sourceTiming.getBeats() &&
                destinationTiming.getTempo() == sourceTiming.getTempo();
    var mismatch = !match;
    return mismatch;
  }
}
