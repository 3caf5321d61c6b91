/*
 * Audio variant of the shared track controller: it adds three animation panes for the current,
 * next and previous positions, which the FXML loader injects and callers read through the getters.
 * All track, take and control wiring is inherited from AbstractTrackController. The type bounds
 * require the track part to be an AudioTrackPart and the take an AudioTake.
 */
package com.obletor.app.ui.controller.tracks;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;

public abstract class AbstractAudioTrackController<
        TrackT extends Track<TrackPartT, TakeT>,
        TrackPartT extends AudioTrackPart<TakeT>,
        TakeT extends AudioTake> extends AbstractTrackController<TrackT, TrackPartT, TakeT> {

    @FXML
    private AudioAnimationPane currentAnimationPane;
    @FXML
    private AudioAnimationPane nextAnimationPane;
    @FXML
    private AudioAnimationPane previousAnimationPane;

    /**
     * Only forwards its dependencies to the shared controller; the panes are filled later by FXML
     * injection.
     */
    protected AbstractAudioTrackController(CurrentProject currentProject, ProjectViewLoader viewLoader,
                                           JavaFxRunner javaFxRunner) {
        super(currentProject, viewLoader, javaFxRunner);
    }

    /**
     * Returns null until the FXML loader has injected the pane.
     */
    public AudioAnimationPane getCurrentAnimationPane() {
        return currentAnimationPane;
    }

    public AudioAnimationPane getNextAnimationPane() {
        return nextAnimationPane;
    }

    public AudioAnimationPane getPreviousAnimationPane() {
        return previousAnimationPane;
    }
}
