/*
 * Shows the latency offset in samples stored for the current driver API and device pair, and lets
 * the user edit it or measure it with a loopback test, then saves it to preferences. Edits are
 * checked when the field loses focus or on Enter. Anything unparsable or out of range reverts to
 * the stored value. The test runs on the schedule runner, off the JavaFX thread. Its results come
 * back through javaFxRunner.runLater and are checked against peak-level, correlation and variance
 * limits before they fill the field. close shuts the runner down, and save ends by calling close.
 */
package com.obletor.app.ui.controller.settings;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.obletor.app.audio.analyzer.AnalysisResults;
import com.obletor.app.audio.analyzer.LatencyAnalyzer;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.custom.IntegerTextField;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.app.ui.view.util.StagePopUpAlert;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

public class LatencySettingsController extends StageController {

    /**
     * updateLatency checks against these bounds inclusively, so both -22050 and 22050 are
     * accepted.
     */
    private static final int MAX_OFFSET = 22050;  // 500ms max offset in either direction;
    private static final int MIN_OFFSET = -MAX_OFFSET;

    @FXML private Label recordingDeviceName;
    @FXML private Label playbackDeviceName;
    @FXML private Label driverApiName;
    @FXML private IntegerTextField latencySamplesField;
    @FXML private Label latencyMillisLabel;
    @FXML public Slider volume;

    private final AudioDriver audioDriver;
    private final PreferencesStore preferences;
    private final LatencyAnalyzer latencyAnalyzer;
    private final JavaFxRunner javaFxRunner;
    private final ScheduleRunner scheduleRunner;

    @Inject
    public LatencySettingsController(AudioDriver audioDriver,
                                     PreferencesStore preferenceStore,
                                     LatencyAnalyzer latencyAnalyzer,
                                     StageControl stageControl,
                                     ScheduleRunnerInjectory scheduleRunnerInjectory,
                                     JavaFxRunner javaFxRunner) {
        super(stageControl);

        this.audioDriver = audioDriver;
        this.preferences = preferenceStore;
        this.latencyAnalyzer =latencyAnalyzer;
        this.javaFxRunner = javaFxRunner;

        this.scheduleRunner = scheduleRunnerInjectory.createScheduleRunner("OBLETOR Latency Detection", 1);
    }

    @FXML
    public void initialize() {
        latencySamplesField.focusedProperty().addListener(
                (observable, oldValue, newValue) -> processSampleLatencyFocus(newValue));

        // The binding is bidirectional, so the slider both shows and sets the analyzer's volume
        // property.
        volume.valueProperty().bindBidirectional(latencyAnalyzer.volumeProperty());

        setValuesFromPreferences();
    }

    @FXML
    public void save() {

        String primaryDriverApi = preferences.getPrimaryDriverApi();
        String recordingDevice = preferences.getRecordingDevice();
        String playbackDevice = preferences.getPlaybackDevice();
        // This parse skips the range check that updateLatency applies. Non-numeric text throws
        // NumberFormatException here, so close is never reached and the window stays open.
        int samplesOffset = Integer.parseInt(latencySamplesField.getText());

        // The offset is keyed by the stored driver API, recording device and playback device, so
        // each combination keeps its own offset.
        preferences.setDriverApiLatencyOffset(primaryDriverApi, recordingDevice, playbackDevice, samplesOffset);

        audioDriver.restorePrimaryAudio();

        close();
    }

    @FXML
    public void close() {
        closeWindow();
        // save also ends here, so both ways of leaving the window shut the runner down.
        scheduleRunner.shutdown();
    }

    @FXML
    public void onEnterLatency(ActionEvent e) {
        updateLatency();
    }

    @FXML
    public void runLatencyDetection() {

        // The in-progress alert is held onto so that either outcome of the test can close it.
        StagePopUpAlert inProgressAlert =
                showAlert("Latency Test", "Latency test in progress...", Alert.AlertType.INFORMATION);

        // The test runs on the schedule runner so the JavaFX thread is not blocked. Every UI
        // change is posted back through runLater, because JavaFX nodes may only be changed on the
        // JavaFX application thread.
        scheduleRunner.runOneShotTask(() -> {
            try {
                AnalysisResults analysisResults = latencyAnalyzer.runLatencyTest();
                javaFxRunner.runLater(() -> {
                    inProgressAlert.close();
                    handleAnalysisResults(analysisResults);
                });
            } catch (Exception e) {
                javaFxRunner.runLater(() -> {
                    inProgressAlert.close();
                    String message = "Audio device is not responding. Check device configuration.";
                    showAlert("Latency Test Failed", message, Alert.AlertType.ERROR);
                });
            }
        });
    }

    @VisibleForTesting
    void processSampleLatencyFocus(Boolean isFocused) {
        // On focus gain, the whole text is selected in a later runLater call. On focus loss, the
        // typed value is validated.
        if (isFocused) {
            javaFxRunner.runLater(() -> latencySamplesField.selectAll());
        } else {
            updateLatency();
        }
    }

    /**
     * Rejected results leave the field unchanged, because validateResults has already shown the
     * reason.
     */
    private void handleAnalysisResults(AnalysisResults analysisResults) {
        if (validateResults(analysisResults)) {

            int offsetSamples = analysisResults.getOffsetSamples();
            String message = String.format("Test Complete.  Detected latency offset of %d samples.", offsetSamples);
            showAlert("Latency Test", message, Alert.AlertType.INFORMATION);
            latencySamplesField.setText(Integer.toString(offsetSamples));
            displayOffsetMillis(offsetSamples);
        }
    }

    private boolean validateResults(AnalysisResults analysisResults) {

        float peakAmplitude = analysisResults.getPeakAmplitude();
        // The peak is compared on a scale that the message turns into percent. A peak of 0.005 is
        // reported as 0.5% too low, and 0.99 as 99% too high. Signal quality is checked only when
        // the level passes.
        if (peakAmplitude < 0.01) {
            float peakPercent = peakAmplitude * 100;
            String message = String.format("Peak audio level of %.1f%% is too low.  Check your loopback setup.  Increase levels if necessary", peakPercent);
            showAlert("Latency Test Failed", message, Alert.AlertType.WARNING);
            return false;
        } else if (peakAmplitude > 0.98) {
            float peakPercent = peakAmplitude * 100;
            String message = String.format("Peak audio level of %.0f%% is too high.  Check your loopback setup.  Decrease levels or background noise if necessary", peakPercent);
            showAlert("Latency Test Failed", message, Alert.AlertType.WARNING);
            return false;
        } else if (isSignalQualityPoor(analysisResults)) {
            showAlert("Latency Test Failed",
                    "Loopback test signal not detected.  Check your loopback setup.  Decrease background noise if necessary",
                    Alert.AlertType.WARNING);
            return false;
        }

        return true;
    }

    private boolean isSignalQualityPoor(AnalysisResults analysisResults) {
        // The signal counts as poor when correlation is below 0.95 together with variance above 2,
        // or when correlation alone is below 0.75, or variance alone is above 10. So correlation
        // 0.9 with variance 3 fails, 0.9 with 1.5 passes, and 0.97 with 11 fails.
        return (analysisResults.getMinNormalizedCorrelation() < .95f && analysisResults.getVariance() > 2.f) ||
        analysisResults.getMinNormalizedCorrelation() < .75f || analysisResults.getVariance() > 10.f;
    }

    /**
     * An accepted value updates only the millisecond label and is not stored until save. A
     * rejected value makes both the field and the label revert to the stored offset, or to the
     * default. For example, 30000 is out of range and "abc" does not parse, so both revert.
     */
    private void updateLatency() {
        boolean valid = false;
        String primaryDriverApi = preferences.getPrimaryDriverApi();
        String recordingDevice = preferences.getRecordingDevice();
        String playbackDevice = preferences.getPlaybackDevice();

        try {
            int samplesOffset = Integer.parseInt(latencySamplesField.getText());
            if (samplesOffset >= MIN_OFFSET && samplesOffset <= MAX_OFFSET) {
                displayOffsetMillis(samplesOffset);
                valid = true;
            }
        } catch (NumberFormatException ignored) {}

        if (!valid) {
            setLatencyFields(primaryDriverApi, recordingDevice, playbackDevice);
        }

    }

    private void setValuesFromPreferences() {
        recordingDeviceName.setText(preferences.getRecordingDevice());
        playbackDeviceName.setText(preferences.getPlaybackDevice());
        driverApiName.setText(preferences.getPrimaryDriverApi());

        String primaryDriverApi = preferences.getPrimaryDriverApi();
        String recordingDevice = preferences.getRecordingDevice();
        String playbackDevice = preferences.getPlaybackDevice();

        setLatencyFields(primaryDriverApi, recordingDevice, playbackDevice);
    }

    private void setLatencyFields(String primaryDriverApi, String recordingDevice, String playbackDevice) {
        Integer samplesOffset = preferences.getDriverApiLatencyOffset(primaryDriverApi, recordingDevice, playbackDevice);
        // The default applies only when nothing is stored for this API and device combination. It
        // is not written to preferences until save.
        if (samplesOffset == null) {
            // make a best guess
            samplesOffset = 1610;
        }

        latencySamplesField.setText(samplesOffset.toString());
        displayOffsetMillis(samplesOffset);
    }

    private void displayOffsetMillis(int samplesOffset) {
        // Converts samples to milliseconds at a fixed 44100 samples per second. For example, 1610
        // samples gives 1610 * 1000 / 44100 ≈ 36.51 ms.
        float offsetMillis = (float) samplesOffset * 1000f / (float) 44100;
        latencyMillisLabel.setText(String.format("samples ( %.2fms )", offsetMillis));
    }
}
