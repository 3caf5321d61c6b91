/*
 * Base for part-timing dialogs. Tempo, beats and measures each pair a slider with an integer text
 * field, and lead-in and tail are chosen from 0 to 4. While a tempo or beats control has focus, a
 * one-measure click demo plays at the current values. Losing focus restores the sequencer's
 * previous next part and the click setting. All audio work is posted through audioRunner.runLater.
 * Subclasses choose whether to show a timing warning instead of the demo. FXML initialize sets the
 * ranges first; the subclass then calls setupFields with the starting timing.
 */
package com.obletor.app.ui.controller.parts;

import com.obletor.app.audio.click.ClickDemoPart;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.custom.IntegerTextField;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

public abstract class EditPartController extends StageController {

    /**
     * Each min and max pair is applied to both the text field and the slider of the same quantity.
     */
    private static final int MIN_TEMPO = 30;
    private static final int MAX_TEMPO = 330;
    private static final int MIN_BEATS = 2;
    private static final int MAX_BEATS = 20;
    private static final int MIN_MEASURES = 1;
    private static final int MAX_MEASURES = 32;

    @FXML protected TextField name;
    @FXML protected IntegerTextField tempoValue;
    @FXML protected Slider tempoSlider;
    @FXML protected IntegerTextField measuresValue;
    @FXML protected Slider measuresSlider;
    @FXML protected IntegerTextField beatsValue;
    @FXML protected Slider beatsSlider;
    @FXML protected ChoiceBox<Integer> leadInMeasuresChoice;
    @FXML protected ChoiceBox<Integer> tailMeasuresChoice;
    @FXML private Button cancelButton;

    private ClickDemoPart demoPart;
    protected SequencedPart originalCurrentPart;
    protected boolean originalClickEnabled;

    protected final RunState runState;
    protected final PartModeSequencer sequencer;
    protected final ClickTonePlayer clickTonePlayer;
    private final CurrentProject currentProject;

    private final AudioRunner audioRunner;

    protected EditPartController(
            RunState runState,
            PartModeSequencer sequencer,
            AudioRunner audioRunner,
            ClickTonePlayer clickTonePlayer,
            CurrentProject currentProject,
            StageControl stageControl) {
        super(stageControl);
        this.runState = runState;
        this.sequencer = sequencer;
        this.audioRunner = audioRunner;
        this.clickTonePlayer = clickTonePlayer;
        this.currentProject = currentProject;
    }

    @FXML
    public void initialize() {
        tempoValue.setMinValue(MIN_TEMPO);
        tempoValue.setMaxValue(MAX_TEMPO);
        tempoSlider.setMin(MIN_TEMPO);
        tempoSlider.setMax(MAX_TEMPO);

        beatsValue.setMinValue(MIN_BEATS);
        beatsValue.setMaxValue(MAX_BEATS);
        beatsSlider.setMin(MIN_BEATS);
        beatsSlider.setMax(MAX_BEATS);

        measuresValue.setMinValue(MIN_MEASURES);
        measuresValue.setMaxValue(MAX_MEASURES);
        measuresSlider.setMin(MIN_MEASURES);
        measuresSlider.setMax(MAX_MEASURES);

        // Lead-in and tail share one option set of 0 to 4 measures.
        Integer[] measureOptions = {0, 1, 2, 3, 4};
        leadInMeasuresChoice.setItems(FXCollections.observableArrayList(measureOptions));
        tailMeasuresChoice.setItems(FXCollections.observableArrayList(measureOptions));
    }

    protected void setupFields(TimingDto timing) {
        // Captured before any demo replaces them; restorePart puts these values back.
        originalCurrentPart = sequencer.getNextPart();
        originalClickEnabled = clickTonePlayer.isEnabled();

        // The sliders are set before binding, and bindBidirectional first copies the slider value
        // into the text, so the fields start out showing these values.
        tempoSlider.setValue(timing.getTempo());
        beatsSlider.setValue(timing.getBeats());
        measuresSlider.setValue(timing.getMeasures());
        leadInMeasuresChoice.setValue(timing.getLeadIn());
        tailMeasuresChoice.setValue(timing.getTail());

        Bindings.bindBidirectional(tempoValue.textProperty(), tempoSlider.valueProperty(), new SliderConverter());
        Bindings.bindBidirectional(beatsValue.textProperty(), beatsSlider.valueProperty(), new SliderConverter());
        Bindings.bindBidirectional(measuresValue.textProperty(), measuresSlider.valueProperty(), new SliderConverter());

        // Tempo and beats react to slider focus, slider value changes, wheel scrolling and
        // text-field focus.
        setupTimingHandling(tempoSlider);
        setupScrollHandling(tempoSlider);
        setupFocusHandling(tempoValue);

        setupTimingHandling(beatsSlider);
        setupScrollHandling(beatsSlider);
        setupFocusHandling(beatsValue);

        // The measures slider gets only wheel handling, so changing it never starts the click
        // demo.
        setupScrollHandling(measuresSlider);
    }

    @FXML
    public void close() {
        closeWindow();
    }

    /* TIMING HANDLING */

    void handleFocus(boolean isFocused) {
        // Gaining focus either shows the subclass warning or starts the demo. Losing focus always
        // restores the captured part and click state.
        if (isFocused) {
            if (shouldShowWarn()) {
                showTimingChangeWarning();
            } else {
                setClickDemoPart();
            }
        } else {
            restorePart();
        }
    }

    protected abstract boolean shouldShowWarn();

    protected abstract void showTimingChangeWarning();

    private void restorePart() {
        // Stops playback, then puts back the next part and click setting captured in setupFields.
        audioRunner.runLater(() -> {
            runState.stop();
            sequencer.setNextPart(originalCurrentPart);
            clickTonePlayer.setEnabled(originalClickEnabled);
        });
    }

    protected TimingDto getTimingFromFields() {
        // Lead-in and tail are passed as the chosen Integer values, without rounding.
        return TimingDto.build(
                (int) Math.round(tempoSlider.getValue()),
                (int) Math.round(beatsSlider.getValue()),
                (int) Math.round(measuresSlider.getValue()),
                leadInMeasuresChoice.getValue(),
                tailMeasuresChoice.getValue());
    }

    private void setupTimingHandling(Slider slider) {
        setupFocusHandling(slider);
        setupChangeHandling(slider);
    }

    private void setupChangeHandling(Slider slider) {
        // Every value change, including each step of a drag, restarts the demo.
        slider.valueProperty().addListener((obs, ov, nv) -> setClickDemoPart());
    }

    private void setClickDemoPart() {
        // The first task stops playback and prepares the sequencer to start. The second builds a
        // one-measure demo from the tempo and beats sliders, enables the click and plays it. The
        // slider values are read when that task runs, not when it is queued.
        audioRunner.runLater(() -> {
            runState.stop();
            sequencer.setupStart();
        });
        audioRunner.runLater(() -> {
            demoPart = new ClickDemoPart(TimingDto.build(
                    (int) Math.round(tempoSlider.getValue()),
                    (int) Math.round(beatsSlider.getValue()),
                    1));
            clickTonePlayer.configureClickTrackPart(demoPart);
            sequencer.setNextPart(demoPart);
            clickTonePlayer.setEnabled(true);
            runState.play();
        });
    }

    private void setupScrollHandling(Slider slider) {
        slider.setOnScroll(event -> {
            // Acts only while the slider has focus. A negative deltaY raises the value by 1 and a
            // positive one lowers it by 1. The Slider keeps its value within its min and max, so
            // at tempo 330 a further step up stays at 330. Consuming the event stops it from also
            // scrolling a parent.
            if (slider.isFocused()) {
                double deltaY = event.getDeltaY();
                if (deltaY < 0){
                    slider.setValue(slider.getValue() + 1);
                }
                if (deltaY > 0) {
                    slider.setValue(slider.getValue() - 1);
                }
                event.consume();
            }
        });
    }

    private void setupFocusHandling(Node slider) {
        // Accepts any Node, so it serves both the sliders and the text fields.
        slider.focusedProperty().addListener((obs, ov, nv) -> handleFocus(nv));
    }

    /* UTILITIES */

    protected TimingDto getProjectTimingPreference() {
        // Reads the timing stored in the current project's preferences.
        ProjectPreferences projectPreferences =
                currentProject
                        .getCurrentProject()
                        .getProjectPreferences();
        TimingDto timing = projectPreferences.getTiming();
        return timing;
    }

    protected void saveProjectTimingPreference(TimingDto timing) {
        AudioProject audioProject =
                currentProject
                        .getCurrentProject();
        ProjectPreferences projectPreferences = audioProject
                .getProjectPreferences();
        // Overwrites the current project's timing preference with the given timing.
        projectPreferences.setTiming(timing);
    }

    /**
     * Converts between the slider's double value and the field text. toString rounds, so 95.4
     * shows as "95". fromString parses a double, so "95" gives 95.0, and Double.parseDouble throws
     * NumberFormatException on text that is not a number.
     */
    private static class SliderConverter extends StringConverter<Number> {
        @Override
        public String toString(Number number) {
            int intValue = Math.round(number.floatValue());
            return Integer.toString(intValue);
        }

        @Override
        public Number fromString(String string) {
            return Double.parseDouble(string);
        }
    }
}
