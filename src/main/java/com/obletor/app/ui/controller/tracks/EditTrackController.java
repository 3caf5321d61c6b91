/*
 * Dialog controller for editing an existing track: setTrack fills the embedded properties form
 * from the track, and save writes the form's name, inputs and outputs back to the track, records
 * the chosen channels in AudioDefaults, and closes the window. setTrack must run before save,
 * which reads the stored track. As a Guice singleton, the same instance serves every edit.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDefaults;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EditTrackController extends StageController {

    @FXML
    TrackPropertiesController propertiesController;
    @FXML
    Button updateButton;
    @FXML
    Button closeButton;

    private Track<?, ?> track;
    private final AudioDefaults audioDefaults;
    private static final Logger LOG = LoggerFactory.getLogger(EditTrackController.class);

    @Inject
    public EditTrackController(AudioDefaults audioDefaults, StageControl stageControl) {
        super(stageControl);
        this.audioDefaults = audioDefaults;
    }

    @FXML
    public void save() {
        String name = propertiesController.getTrackName();
        LOG.info("Updating track {}:", name);
        track.setName(name);

        List<String> currentInputNames = track.getInputs();
        int totalInputs = currentInputNames.size();
        int totalOutputs = track.getOutputs().size();

        // Key for the remembered defaults, built from the current channel counts, e.g. 2 inputs
        // and 1 output give "2/1".
        String trackType = String.format("%d/%d", totalInputs, totalOutputs);

        // Setup inputs
        List<String> inputChannelNames = new ArrayList<>();
        // A null or empty form entry keeps the existing input name and is not remembered, so the
        // list keeps its previous length.
        for (int i = 0; i < totalInputs; i++) {
            String inputName = propertiesController.getInput(i);
            if (inputName != null && !inputName.isEmpty()) {
                inputChannelNames.add(inputName);
                audioDefaults.rememberInput(trackType, i, inputName);
            } else {
                inputChannelNames.add(currentInputNames.get(i));
            }
            LOG.info("input{} = {}", i, inputName);
        }
        // A track with no inputs gets no setInputs call.
        if (totalInputs > 0) {
            track.setInputs(inputChannelNames);
        }

        // Setup outputs
        List<String> outputChannelNames = new ArrayList<>();
        // Unlike inputs, each output value from the form is stored and remembered exactly as
        // returned.
        for (int i = 0; i < totalOutputs; i++) {
            String outputName = propertiesController.getOutput(i);
            audioDefaults.rememberOutput(trackType, i, outputName);
            outputChannelNames.add(outputName);
            LOG.info("output{} = {}", i, outputName);
        }
        track.setOutputs(outputChannelNames);

        closeWindow();
    }

    @FXML
    public void close() {
        closeWindow();
    }

    /**
     * Fills the form from the track, and keeps the track for save.
     */
    public void setTrack(Track<?, ?> track) {
        this.track = track;

        propertiesController.setTrackName(track.getName());
        propertiesController.setupProperties(track);
    }
}
