/*
 * Preferences window for the click track. initialize copies the current count-off mode, count-off
 * measures and click level into the controls. save writes the chosen values back to the sequencer
 * and the tone player and then closes the window. cancel closes without writing anything.
 */
package com.obletor.app.ui.controller.click;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.CountOffMode;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;

/**
 * As a singleton, the same controller instance is reused each time it is injected.
 */
@Singleton
public class ClickPreferencesController extends StageController {

	/**
	 * The measures choice box offers only these four values.
	 */
	private static final Integer[] COUNT_OFF_MEASURE_CHOICES = new Integer[] { 1, 2, 3, 4 };

	@FXML
	private ChoiceBox<CountOffMode> countOffMode;
	@FXML
	private ChoiceBox<Integer> countOffMeasures;
	@FXML
	private Button saveButton;
	@FXML
	private Button cancelButton;
	@FXML
	private Slider levelSlider;

	private final PartModeSequencer partModeSequencer;
	private final ClickTonePlayer clickTonePlayer;

	@Inject
	public ClickPreferencesController(PartModeSequencer partModeSequencer, ClickTonePlayer clickTonePlayer,
			StageControl stageControl) {
		super(stageControl);
		this.partModeSequencer = partModeSequencer;
		this.clickTonePlayer = clickTonePlayer;
	}

	/**
	 * Fills the items before selecting, so the stored value can be matched against the list.
	 */
	public void initialize() {
		ObservableList<CountOffMode> modeItems = countOffMode.getItems();
		modeItems.setAll(CountOffMode.values());
		CountOffMode mode = partModeSequencer.getCountOffMode();
		countOffMode.getSelectionModel().select(mode);

		ObservableList<Integer> measuresItems = countOffMeasures.getItems();
		measuresItems.setAll(COUNT_OFF_MEASURE_CHOICES);
		Integer measures = partModeSequencer.getCountOffMeasures();
		countOffMeasures.getSelectionModel().select(measures);

		// level() is read as a Number and converted to double for the slider.
		levelSlider.setValue(clickTonePlayer.level().doubleValue());
	}

	@FXML
	public void save() {
		// The choice box's current value is written even if the user made no change.
		partModeSequencer.setCountOffMode(countOffMode.valueProperty().get());

		Integer measures = countOffMeasures.valueProperty().get();
		partModeSequencer.setCountOffMeasures(measures);

		// The cast truncates the slider value, so 72.9 is stored as 72.
		clickTonePlayer.setLevel((int)levelSlider.getValue());

		// Closes only after all three settings have been applied.
		closeWindow();
	}

	@FXML
	public void cancel() {
		closeWindow();
	}

}
