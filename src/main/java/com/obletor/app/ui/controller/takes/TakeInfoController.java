/*
 * Backs one row in a list of takes. setTakeInfo stores the take, fills the labels with the take,
 * track and part names, and ticks the checkbox, so each row starts out selected. Callers read the
 * row back through getTake and isSelected, and can change the tick with setSelected.
 */
package com.obletor.app.ui.controller.takes;

import com.obletor.app.model.part.Part;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class TakeInfoController {
  @FXML private CheckBox select;
  @FXML private Label takeName;
  @FXML private Label trackName;
  @FXML private Label partName;
  /**
   * Null until setTakeInfo is called.
   */
  private Take take;

  public void setTakeInfo(Take take, Track<?, ?> track, Part part) {
    this.take = take;
    takeName.setText(take.getName());
    trackName.setText(track.getName());
    partName.setText(part.getName());
    select.setSelected(true);
  }

  public Take getTake() {
    return take;
  }

  public boolean isSelected() {
    return select.isSelected();
  }

  public void setSelected(boolean selected) {
    select.setSelected(selected);
  }
}
