/*
 * Switches the sequencer between parts mode and arrangement mode whenever the selected tab of the
 * FXML-injected tab pane changes. initialize attaches a listener to the pane's selected-index
 * property, so it needs tabPane to have been injected first.
 */
package com.obletor.app.ui.controller.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.Sequencer;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TabPane;

@Singleton
public class SequencerController {

    @FXML
    TabPane tabPane;

    private final Sequencer sequencer;

    @Inject
    public SequencerController(Sequencer sequencer) {
        this.sequencer = sequencer;
    }

    public void initialize() {
        ReadOnlyIntegerProperty selectedIndexProperty = tabPane.getSelectionModel().selectedIndexProperty();
        selectedIndexProperty.addListener(new TabsChangeListener());
    }


    private final class TabsChangeListener implements ChangeListener<Number> {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Index 0 selects parts mode and index 1 selects arrangement mode. Any other index,
            // including -1 when nothing is selected, leaves the sequencer as it is.
            switch (newValue.intValue()) {
                case 0:
                    sequencer.setPartsMode();
                    break;
                case 1:
                    sequencer.setArrangementMode();
                    break;
            }
        }
    }
}
