/*
 * Drives a clickable part tile: it shows the part's name, and a click queues the part as next in
 * the part-mode sequencer. A single style class marks the tile as SELECTED (the location's current
 * part), NEXT (queued) or UNSELECTED. Listeners on the audio location's current part and on the
 * sequencer's next part restyle the tile through javaFxRunner.runLater. initialize runs at FXML
 * load, before setPart, and those listeners read the part field, so setPart must follow before any
 * change event arrives.
 */
package com.obletor.app.ui.controller.parts;

import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.part.Part;
import com.obletor.app.ui.util.JavaFxRunner;

import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

public abstract class AbstractPartController<T extends Part> {

    @FXML private Label partName;
    @FXML protected Pane partPane;

    protected final AudioLocation location;

    private final PartModeSequencer partModeSequencer;
    private final JavaFxRunner javaFxRunner;

    protected T part;

    public AbstractPartController(
            AudioLocation location,
            PartModeSequencer partModeSequencer,
            Sequencer sequencer,
            JavaFxRunner javaFxRunner) {
        this.location = location;
        this.partModeSequencer = partModeSequencer;
        this.javaFxRunner = javaFxRunner;
    }

    @FXML
    public void onClicked(MouseEvent event) {
        partModeSequencer.setNextPart(part);
    }

    public void setPart(T part) {
        this.part = part;
        partName.textProperty().bind(part.nameProperty());

        // A part that is already current when assigned is styled selected and also queued again as
        // the next part.
        if (isCurrentPart()) {
            setSelectedStyle(PartSelectedState.SELECTED);
            partModeSequencer.setNextPart(part);
        }
    }

    public T getPart() {
        return part;
    }

    @FXML
    public void initialize() {
        // The default style applies until setPart supplies a part.
        setSelectedStyle(PartSelectedState.UNSELECTED);
        addCurrentPartListener();
    }

    private boolean isCurrentPart() {
        return part.getId().equals(location.getCurrentPartId());
    }

    private void addCurrentPartListener() {
        // Routing through runLater keeps the style-class changes on the JavaFX application thread.
        location.addCurrentPartChangeListener(((oldPart, newPart) ->
                javaFxRunner.runLater(() ->
                        updatePlayingPartStyle(newPart))));

        partModeSequencer.addNextPartViewListener(((oldPart, newPart) ->
                javaFxRunner.runLater(() ->
                        updateNextPartStyle(newPart))));
    }

    private void updatePlayingPartStyle(Optional<SequencedPart> newPart) {
        if (newPart.isPresent() && newPart.get().getId().equals(part.getId())) {
            setSelectedStyle(PartSelectedState.SELECTED);
        } else {
            setSelectedStyle(PartSelectedState.UNSELECTED);
        }
    }

    /**
     * Being the current part outranks being queued. If no next part is present, the style is left
     * as it was.
     */
    private void updateNextPartStyle(Optional<SequencedPart> newPart) {
        if (isCurrentPart()) {
            setSelectedStyle(PartSelectedState.SELECTED);
        } else {
            newPart.ifPresent(p -> {
                if (p.getId().equals(part.getId())) {
                    setSelectedStyle(PartSelectedState.NEXT);
                } else {
                    setSelectedStyle(PartSelectedState.UNSELECTED);
                }
            });
        }
    }

    /**
     * Every state's class is removed before one is added, so at most one state class is present;
     * removeAll also clears duplicates.
     */
    private void setSelectedStyle(PartSelectedState styleState) {
        ObservableList<String> styleClassList = partPane.getStyleClass();
        for (PartSelectedState state : PartSelectedState.values()) {
            styleClassList.removeAll(state.getStyle());
        }
        styleClassList.add(styleState.getStyle());
    }
}
