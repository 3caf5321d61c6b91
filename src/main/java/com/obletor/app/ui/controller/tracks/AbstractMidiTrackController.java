/*
 * MIDI variant of the shared track controller: it adds three MidiAnimationPane fields for the
 * current, next and previous positions, which the FXML loader injects and callers read through the
 * getters. Track, take and control wiring is inherited from AbstractTrackController, and the part
 * and take bounds here are the general TrackPart and Take.
 */
package com.obletor.app.ui.controller.tracks;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;

public abstract class AbstractMidiTrackController<
        TrackT extends Track<TrackPartT, TakeT>,
        TrackPartT extends TrackPart<TakeT>,
        TakeT extends Take> extends AbstractTrackController<TrackT, TrackPartT, TakeT> {

    @FXML
    private MidiAnimationPane currentAnimationPane;
    @FXML
    private MidiAnimationPane nextAnimationPane;
    @FXML
    private MidiAnimationPane previousAnimationPane;

    /**
     * Only forwards its dependencies to the shared controller.
     */
    public AbstractMidiTrackController(CurrentProject currentProject, ProjectViewLoader viewLoader, JavaFxRunner javaFxRunner) {
        super(currentProject, viewLoader, javaFxRunner);
    }

    /**
     * Returns null until the FXML loader has injected the pane.
     */
    public MidiAnimationPane getCurrentAnimationPane() {
        return currentAnimationPane;
    }

    public MidiAnimationPane getNextAnimationPane() {
        return nextAnimationPane;
    }

    public MidiAnimationPane getPreviousAnimationPane() {
        return previousAnimationPane;
    }
}
