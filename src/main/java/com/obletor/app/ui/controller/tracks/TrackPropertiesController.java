/*
 * Builds the editable properties grid for a track: a name field, one labelled choice box per
 * input, and two for left and right output. Every box is filled from the audio driver's primary
 * inputs or outputs. setupProperties adds the rows, gives each box a round-robin default, then
 * replaces that default with the track's own input or output wherever the driver still lists it.
 * initialize must run first, because it creates the lists the new boxes are collected in. getInput
 * and getOutput read the chosen values back by index.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.model.track.common.Track;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class TrackPropertiesController {
	@FXML
    private TextField trackName;

    @FXML
    private GridPane properties;

	// Setup
	private List<ChoiceBox<String>> inputChoices;
	private List<ChoiceBox<String>> outputChoices;

	private final AudioDriver audioDriver;

	// Constants
	private static final String[] NO_INPUTS = new String[] {};
	private static final String[] MONO_INPUTS = new String[] { "Input" };
	private static final String[] STEREO_INPUTS = new String[] { "Left Input", "Right Input" };
	/**
	 * Indexed by the track's input count: 0 gives no input rows, 1 a single Input row and 2 Left
	 * and Right Input rows, so a track needs 0, 1 or 2 inputs.
	 */
	private static final String[][] INPUT_NAMES = new String[][] { NO_INPUTS, MONO_INPUTS, STEREO_INPUTS };

	@Inject
	public TrackPropertiesController(AudioDriver audioDriver) {
		this.audioDriver = audioDriver;
	}

	public void initialize() {
		inputChoices = new ArrayList<ChoiceBox<String>>();
		outputChoices = new ArrayList<ChoiceBox<String>>();
	}

	public void setupProperties(Track<?, ?> track) {
		List<String> inputs = track.getInputs();
		List<String> outputs = track.getOutputs();

		// Generated rows start at 1, leaving row 0 of the grid free.
		int row = 1;
		// Add inputs
		int inputNumber = 0;
		// A track with 2 inputs gets input rows 1 and 2, then outputs at rows 3 and 4.
		int trackType = inputs.size();
		for (String name : INPUT_NAMES[trackType]) {
			ChoiceBox<String> choiceBox = addInputChoiceBox(properties, name, inputNumber++, row++);
			inputChoices.add(choiceBox);
		}
		// Add outputs
		outputChoices.add(addOutputChoiceBox(properties, "Left Output", 0, row++));
		outputChoices.add(addOutputChoiceBox(properties, "Right Output", 1, row));
		// Defaults are filled first, so the track's stored names applied next can override the
		// round-robin choices.
		setupChoiceBoxes();
		setInputSelections(inputs);
		setOutputSelections(outputs);
	}

	public String getInput(int index) {
		String choice = inputChoices.get(index).getValue();
		return choice;
	}

	public String getOutput(int index) {
		String choice = outputChoices.get(index).getValue();
		return choice;
	}

	public String getTrackName() {
		return trackName.textProperty().getValue();
	}
	
	public void setTrackName(String name) {
		trackName.textProperty().set(name);
	}

	// ---INPUTS/OUTPUTS---
	private ChoiceBox<String> addInputChoiceBox(GridPane pane, String text, int inputNumber, int row) {
		ChoiceBox<String> choiceBox = new ChoiceBox<String>();
		// Ids follow the box's position, such as input0 and input1 for a two-input track.
		choiceBox.setId("input" + inputNumber);

		Label label = new Label(text);
		pane.add(label, 0, row);
		pane.add(choiceBox, 1, row);
		setupStyles(label, choiceBox);
		return choiceBox;
	}

	private ChoiceBox<String> addOutputChoiceBox(GridPane pane, String text, int outputNumber,
			int row) {
		ChoiceBox<String> outputChoice = new ChoiceBox<String>();
		outputChoice.setId("output" + outputNumber);
		// Style
		Label name = new Label(text);

		pane.add(name, 0, row);
		pane.add(outputChoice, 1, row);
		setupStyles(name, outputChoice);
		return outputChoice;
	}

	private void setupStyles(Label nameNode, Control valueNode) {
		nameNode.getStyleClass().add("name");
		valueNode.getStyleClass().add("control-button");
	}

	// ---DATA INPUT---
	private void setupChoiceBoxes() {
		// Fill the choice boxes and preselect entries in their default ordering
		for (int i = 0; i < inputChoices.size(); i++) {
			setInputChoices(inputChoices.get(i), i);
		}
		for (int i = 0; i < outputChoices.size(); i++) {
			setOutputChoices(outputChoices.get(i), i);
		}
	}

	private void setInputSelections(List<String> inputs) {
		// Set input selection to the audio driver's selection if possible
		List<String> availableInputs = audioDriver.listPrimaryInputs();
		// Inputs are matched by position to the input boxes. When a stored name is missing, the
		// driver's inputs are cycled by row: with inputs A and B, row 1 gets B and a third row
		// would wrap to A. With no inputs at all, the selection is cleared.
		for (int i = 0; i < inputs.size(); i++) {
			SingleSelectionModel<String> selectionModel = inputChoices.get(i).getSelectionModel();
			String input = inputs.get(i);
			if (availableInputs.contains(input)) {
				selectionModel.select(input);
			} else {
				// Follow the default tendency to incrementally select
				// inputs
				int inputCount = availableInputs.size();
				if (inputCount > 0) {
					selectionModel.select(availableInputs.get(i % inputCount));
				} else {
					selectionModel.clearSelection();
				}
			}
		}
	}

	private void setOutputSelections(List<String> outputs) {
		// Set output selection to the audio driver's selection if possible
		List<String> availableOutputs = audioDriver.listPrimaryOutputs();
		// Outputs map by position onto the left and right boxes, using the same missing-name
		// fallback as inputs.
		for (int i = 0; i < outputs.size(); i++) {
			SingleSelectionModel<String> selectionModel = outputChoices.get(i).getSelectionModel();
			String output = outputs.get(i);
			if (availableOutputs.contains(output)) {
				selectionModel.select(output);
			} else if (!availableOutputs.isEmpty()) {
				selectionModel.select(availableOutputs.get(i % availableOutputs.size()));
			} else {
				selectionModel.clearSelection();
			}
		}
	}

	/* Initial choice boxes */
	private void setInputChoices(ChoiceBox<String> inputList, int choiceIndex) {
		if (inputList != null) {
			List<String> inputs = audioDriver.listPrimaryInputs();
			ObservableList<String> choices = FXCollections.observableList(inputs);
			inputList.getItems().setAll(choices);
			// Set the input list's offset to go through the list of inputs
			int inputCount = inputs.size();
			if (inputCount > 0) {
				// Offsetting by the box's index spreads the defaults, so boxes 0 and 1 start on
				// the first and second driver inputs. An empty driver list sets an empty string
				// instead.
				inputList.setValue(inputs.get(choiceIndex % inputCount));
			} else {
				inputList.setValue("");
			}
		}
	}

	private void setOutputChoices(ChoiceBox<String> outputChoice, int choiceIndex) {
		List<String> outputs = audioDriver.listPrimaryOutputs();
		outputChoice.getItems().setAll(FXCollections.observableList(outputs));
		// Set the output list's offset to go through the list of outputs
		if (!outputs.isEmpty()) {
			// Same offset rule as inputs: with one driver output, both the left and right boxes
			// default to it.
			outputChoice.setValue(outputs.get(choiceIndex % outputs.size()));
		} else {
			outputChoice.setValue("");
		}
	}
}
