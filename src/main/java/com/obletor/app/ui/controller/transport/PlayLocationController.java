package com.obletor.app.ui.controller.transport;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.Part;
import com.obletor.app.ui.util.JavaFxRunner;

import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Controller class for the play location view.
 */
public class PlayLocationController
{

    /**
     * The name of the part currently being played.
     */
    @FXML
    private Label currentPartName;

    /**
     * The tempo of the part that is currently playing.
     */
    @FXML
    private Label currentTempo;

    /**
     * The number of beats for the part that is currently playing.
     */
    @FXML
    private Label currentBeats;

    /**
     * The number of measures for the part that is currently playing.
     */
    @FXML
    private Label currentMeasures;

    /**
     * The lead-in of the part that is currently playing.
     */
    @FXML
    private Label currentLeadIn;

    /**
     * The tail of the part that is currently playing.
     */
    @FXML
    private Label currentTail;

    /**
     * The play location used by this controller.
     */
    private final AudioLocation audioLocation;

    /**
     * The current project (i.e. collection of audio parts).
     */
    private final CurrentProject currentProject;

    /**
     * The JavaFX runner used to run code on the JavaFX Application Thread.
     */
    private final JavaFxRunner jfxRunner;

    /**
     * Constructor.
     *
     * @param currentProject the currently selected audio project
     * @param audioLocation  the location of the current audio at play time
     * @param jfxRunner      the JavaFX runner used to run code on the JavaFX Application Thread.
     */
    @Inject
    public PlayLocationController(CurrentProject currentProject, AudioLocation audioLocation, JavaFxRunner jfxRunner)
    {
        this.audioLocation = audioLocation;
        this.currentProject = currentProject;
        this.jfxRunner = jfxRunner;
    }

    /**
     * Initialize this controller.
     */
    @FXML
    public void initialize()
    {
        // The listener is registered first, and the part already playing is bound directly,
        // because the listener reports only later part changes.
        audioLocation.addSystemCurrentPartChangeListener(this::updatePartBinding);
        audioLocation.getCurrentPartOptionally().ifPresent(this::bindPart);
    }

    /**
     * Update the binding of the play location view labels to the specified play location.
     *
     * @param oldPart the previous part
     * @param newPart the new part
     */
    private void updatePartBinding(Optional<SequencedPart> oldPart, Optional<SequencedPart> newPart)
    {
        // Label changes are posted through the runner, so they happen on the JavaFX Application
        // Thread whatever thread reports the part change.
        jfxRunner.runLater(() -> {
            // Each label is unbound before its text is set, because setting a bound text property
            // throws.
            unbind(currentPartName);
            unbind(currentTempo);
            unbind(currentBeats);
            unbind(currentMeasures);
            unbind(currentLeadIn);
            unbind(currentTail);

            // With no new part, or one that is not found in the project, the labels keep showing
            // "-".
            newPart.ifPresent(this::bindPart);
        });

    }

    /**
     * Unbind the specified label and set its text to "-".
     *
     * @param textLabel a JavaFX label currently bound to an audio part
     */
    private void unbind(Label textLabel)
    {
        textLabel.textProperty().unbind();
        textLabel.setText("-");
    }

    /**
     * Bind the specified part to the play location view labels.
     *
     * @param partLocation the location of the currently playing part
     */
    private void bindPart(SequencedPart partLocation)
    {
        // The sequenced part supplies only the id. The displayed values come from the matching
        // part in the current project, and nothing is bound when no part has that id.
        Optional<Part> part = currentProject.getCurrentProject().getProjectParts().getPartOptionally(
                partLocation.getId());

        part.ifPresent(p -> {
            currentPartName.textProperty().bind(p.nameProperty());
            // asString turns the numeric properties into text and keeps the labels updated as the
            // part is edited.
            currentTempo.textProperty().bind(p.tempoProperty().asString());
            currentBeats.textProperty().bind(p.beatsProperty().asString());
            currentMeasures.textProperty().bind(p.measuresProperty().asString());
            currentLeadIn.textProperty().bind(p.leadInProperty().asString());
            currentTail.textProperty().bind(p.tailProperty().asString());
        });
    }
}
