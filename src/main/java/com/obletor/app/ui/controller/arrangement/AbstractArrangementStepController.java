/*
 * Base controller for one arrangement step view. It shows the step's number and marks its pane
 * with style classes for two independent states, selected and starting. The arrangement controller
 * calls updateSelectedState and updateStartingStepStyle with the sequencer's current and start
 * steps. Each method compares that step by identity with its own step and swaps in the matching
 * style class. The FXML action selectStartingStep tells the sequencer to use this step as the
 * start.
 */
package com.obletor.app.ui.controller.arrangement;

import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.model.arrangement.ArrangementStep;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.converter.NumberStringConverter;

public abstract class AbstractArrangementStepController {
    private final SongModeSequencer songModeSequencer;

    @FXML protected Label stepNumber;

    @FXML protected Pane stepPane;
    @FXML protected HBox stepControls;
    protected ArrangementStep step;

    public AbstractArrangementStepController(SongModeSequencer songModeSequencer) {
        this.songModeSequencer = songModeSequencer;
    }

    public void setStep(ArrangementStep step) {
        // Clears any selected styling before the new step is stored. Must run before either update
        // method, since both compare against step.
        setSelectedStyle(StepSelectedState.UNSELECTED);
        this.step = step;
        // Keeps the number label and the step's number property in sync in both directions,
        // converting through NumberStringConverter.
        Bindings.bindBidirectional(stepNumber.textProperty(), step.stepNumber(), new NumberStringConverter());
    }

    @FXML
    public void selectStartingStep() {
        songModeSequencer.setStartingStep(step.getId());
    }

    public boolean updateSelectedState(ArrangementStep step) {
        // Compares references, not equals, so an equal but different step object counts as
        // unselected.
        if (this.step == step) {
            setSelectedStyle(StepSelectedState.SELECTED);
            return true;
        } else {
            setSelectedStyle(StepSelectedState.UNSELECTED);
            return false;
        }
    }

    public void updateStartingStepStyle(ArrangementStep startingStep) {
        if (step == startingStep) {
            setStartingStyle(StepStartingState.STARTING);
        } else {
            setStartingStyle(StepStartingState.NONSTARTING);
        }
    }

    private void setSelectedStyle(StepSelectedState styleState) {
        // Removes every selected-state class before adding the requested one, so repeated calls
        // never stack classes; starting-state classes are untouched.
        ObservableList<String> styleClassList = stepPane.getStyleClass();

        // strip all existing arrangement style states
        for (StepSelectedState state : StepSelectedState.values()) {
            styleClassList.removeAll(state.getStyle());
        }

        styleClassList.add(styleState.getStyle());
    }

    private void setStartingStyle(StepStartingState styleState) {
        // Does the same for the starting-state classes and leaves the selected-state classes
        // alone, so the two states combine freely.
        ObservableList<String> styleClassList = stepPane.getStyleClass();

        // strip all existing arrangement style states
        for (StepStartingState state : StepStartingState.values()) {
            styleClassList.removeAll(state.getStyle());
        }

        styleClassList.add(styleState.getStyle());
    }
}
