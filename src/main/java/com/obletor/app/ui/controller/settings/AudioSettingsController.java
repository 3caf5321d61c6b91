/*
 * Lets the user pick a driver API, recording and playback devices, and chat video and audio
 * devices, and stores those picks in preferences. initialize fills each choice box from the driver
 * and media device lists, preselecting the stored preference. It then refills the device boxes
 * whenever the driver API choice changes. save and reset both hand the process monitor service the
 * same ordered steps: reinitialize the driver, start primary audio, reset click player outputs,
 * reconfigure the open project's channels, and refill the choices. save differs only in writing
 * the current selections to preferences first.
 */
package com.obletor.app.ui.controller.settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectChannelsSetupVisitor;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.controller.processing.MonitoredProcess;
import com.obletor.app.ui.controller.processing.ProcessMonitorService;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.util.StageControl;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.GridPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class AudioSettingsController extends StageController {

    @FXML
    private ChoiceBox<String> primaryDriverApiChoice;
    @FXML
    private ChoiceBox<String> recordingDeviceChoice;
    @FXML
    private ChoiceBox<String> playbackDeviceChoice;
    @FXML
    private CheckBox advancedSettingsCheckBox;
    @FXML
    private GridPane advancedSettingsPane;
    @FXML
    private ChoiceBox<String> chatVideoDeviceChoice;
    @FXML
    private ChoiceBox<String> chatAudioInputDeviceChoice;
    @FXML
    private ChoiceBox<String> chatAudioOutputDeviceChoice;

    private final PreferencesStore preferences;
    private final AudioDriver audioDriver;
    private final MediaDevices mediaDevices;
    private final ClickTonePlayer clickTonePlayer;
    private final ProjectControl projectControl;
    private final ProjectChannelsSetupVisitor projectChannelsSetupVisitor;
    private final SystemViewLoader systemViewLoader;
    private final ProcessMonitorService processMonitorService;

    @Inject
    public AudioSettingsController(PreferencesStore preferences,
                                   AudioDriver audioDriver,
                                   MediaDevices mediaDevices,
                                   ClickTonePlayer clickTonePlayer,
                                   ProjectControl projectControl,
                                   ProjectChannelsSetupVisitor projectChannelsSetupVisitor,
                                   SystemViewLoader systemViewLoader,
                                   StageControl stageControl,
                                   ProcessMonitorService processMonitorService) {
        super(stageControl);
        this.preferences = preferences;
        this.audioDriver = audioDriver;
        this.mediaDevices = mediaDevices;
        this.clickTonePlayer = clickTonePlayer;
        this.projectControl = projectControl;
        this.projectChannelsSetupVisitor = projectChannelsSetupVisitor;
        this.systemViewLoader = systemViewLoader;
        this.processMonitorService = processMonitorService;
    }

    @FXML
    public void initialize() {
        // The boxes are filled before the listener is attached, so filling them here does not fire
        // it. setupChoices fills the device boxes itself.
        setupChoices();
        setupListeners();

        // The advanced pane is visible only while the checkbox is ticked. The binding keeps the
        // two in step without any listener code.
        advancedSettingsPane.visibleProperty().bind(advancedSettingsCheckBox.selectedProperty());
    }

    void setupListeners() {
        primaryDriverApiChoice.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    // A null selection and a re-selection of the same API are ignored, so the
                    // device lists are rebuilt only when a different API is chosen.
                    if (newValue != null && !newValue.equals(oldValue)) {
                        // The device lists come from the newly chosen API, but the preferred
                        // devices are still read from preferences. A stored device missing from
                        // the new API's list therefore leaves that box with nothing selected.
                        setupChoicesForPrimaryDriver(newValue);
                    }
                }
        );
    }

    @FXML
    public void save() {
        // A box with no selection yields null, and that null is passed on to preferences
        // unchanged.
        String primaryDriverApi = primaryDriverApiChoice.getValue();
        String recordingDevice = recordingDeviceChoice.getValue();
        String playbackDevice = playbackDeviceChoice.getValue();
        // persist with PreferencesStore
        preferences.setPrimaryDriverApi(primaryDriverApi);
        preferences.setRecordingDevice(recordingDevice);
        preferences.setPlaybackDevice(playbackDevice);
        preferences.setChatVideoDevice(chatVideoDeviceChoice.getValue());
        preferences.setChatAudioInputDevice(chatAudioInputDeviceChoice.getValue());
        preferences.setChatAudioOutputDevice(chatAudioOutputDeviceChoice.getValue());

        // The steps are added in a fixed order. The driver is reinitialized before primary audio
        // starts. The click player outputs and the current project's channels are updated next,
        // and the choice boxes are refilled last. The two steps that work on the UI are built with
        // jfxStep, the rest with processStep.
        MonitoredProcess monitoredProcess = MonitoredProcess.builder()
                .title("Saving audio setup")
                .addStep(MonitoredProcess.processStep(audioDriver::reinitialize, "Updating audio inputs and outputs..."))
                .addStep(MonitoredProcess.processStep(audioDriver::startPrimaryAudio, "Starting audio..."))
                .addStep(MonitoredProcess.processStep(clickTonePlayer::setupDefaultOutputChannels, "Updating click player outputs..."))
                .addStep(MonitoredProcess.jfxStep(this::updateProjectChannels, "Updating project channels..."))
                .addStep(MonitoredProcess.jfxStep(this::setupChoices, "Setting up audio choices..."))
                .completionMessage("Successfully updated audio/video settings")
                .errorHandler(s -> showAlert("Audio Failure", "Failed to save audio settings", Alert.AlertType.ERROR))
                .build();

        processMonitorService.execute(monitoredProcess, getStageControl().getStage());
    }

    @FXML
    public void cancel() {
        closeWindow();
    }


    @FXML
    public void reset() {

        // Runs the same steps as save but writes nothing to preferences first. Once setupChoices
        // runs, the boxes are re-selected from stored preferences, so any unsaved choices in the
        // window are dropped.
        MonitoredProcess monitoredProcess = MonitoredProcess.builder()
                .title("Refreshing Audio and Video Devices")
                .addStep(MonitoredProcess.processStep(audioDriver::reinitialize, "Scanning for audio devices..."))
                .addStep(MonitoredProcess.processStep(audioDriver::startPrimaryAudio, "Starting audio..."))
                .addStep(MonitoredProcess.processStep(clickTonePlayer::setupDefaultOutputChannels, "Updating click player outputs..."))
                .addStep(MonitoredProcess.jfxStep(this::updateProjectChannels, "Updating project channels..."))
                .addStep(MonitoredProcess.jfxStep(this::setupChoices, "Setup audio choices..."))
                .completionMessage("Successfully refreshed audio/video devices")
                .errorHandler(s -> showAlert("Audio Failure", "Failed to re-initialize audio", Alert.AlertType.ERROR))
                .build();

        processMonitorService.execute(monitoredProcess, getStageControl().getStage());
    }

    @FXML
    public void openLatencySettings() {
        // Opens the latency settings view as a modal owned by this window's stage.
        systemViewLoader.loadAndShowFxmlModal("/fxml/setup/LatencySettings.fxml",
                getStageControl().getStage());

    }

    private void updateProjectChannels() {
        // Does nothing when no project is open. Otherwise the project accepts the channels-setup
        // visitor.
        projectControl.getCurrentProjectOptionally()
                .ifPresent(project -> project.accept(projectChannelsSetupVisitor));
    }

    /**
     * Fills the device boxes for the stored API, not for whatever the API box ends up selecting.
     * The two therefore agree only when the stored API appears in the driver's list.
     */
    private void setupChoices() {
        String primaryDriverApi = preferences.getPrimaryDriverApi();
        setupChoices(primaryDriverApiChoice,
                audioDriver.listDriverApis(),
                primaryDriverApi);

        setupChoicesForPrimaryDriver(primaryDriverApi);
    }

    private void setupChoicesForPrimaryDriver(String driverApi) {
        String recordingDevice = preferences.getRecordingDevice();
        String playbackDevice = preferences.getPlaybackDevice();

        // Only the recording and playback lists depend on the driver API. The three chat lists are
        // refilled on every API change even though their sources take no API.
        setupChoices(recordingDeviceChoice, audioDriver.listInputsByDriverApi(driverApi), recordingDevice);
        setupChoices(playbackDeviceChoice, audioDriver.listOutputsByDriverApi(driverApi), playbackDevice);
        setupChoices(chatAudioInputDeviceChoice, mediaDevices.listAudioInputDeviceNames(), preferences.getChatAudioInputDevice());
        setupChoices(chatAudioOutputDeviceChoice, audioDriver.listSecondaryOutputDevices(), preferences.getChatAudioOutputDevice());
        setupChoices(chatVideoDeviceChoice, mediaDevices.listVideoInputDeviceNames(), preferences.getChatVideoDevice());
    }

    private void setupChoices(ChoiceBox<String> choiceBox,
                              List<String> inputList,
                              String preferredDevice) {
        // The input is copied into a new observable list, so later changes to inputList do not
        // reach the box.
        ObservableList<String> inputItems = FXCollections.observableArrayList(inputList);
        choiceBox.setItems(inputItems);
        // An empty list selects nothing. A non-null preference selects its first exact match, or
        // nothing if there is no match. A null preference selects the first item. For items [A,
        // B]: preference B selects B, preference C selects nothing, and null selects A.
        if (!inputList.isEmpty()) {
            if (preferredDevice != null) {
                inputItems.stream()
                        .filter(s -> s.contentEquals(preferredDevice))
                        .findFirst()
                        .ifPresent(f -> choiceBox.getSelectionModel().select(f));
            } else {
                choiceBox.getSelectionModel().select(0);
            }
        }
    }

}
