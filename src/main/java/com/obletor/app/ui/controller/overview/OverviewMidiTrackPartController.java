package com.obletor.app.ui.controller.overview;

import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;

import javafx.fxml.FXML;

/**
 * Controller for a MIDI track part in the overview view.  Displays the animation when
 * recording.
 *
 * @param <TrackPartT> the track part
 */
public abstract class OverviewMidiTrackPartController<TrackPartT extends MidiTrackPart<TakeT>, TakeT extends MidiTake>
	extends OverviewTrackPartController<TrackPartT, TakeT> {

	/*
	 * The animation pane
	 */
	@FXML
	private MidiAnimationPane currentAnimationPane;

	/**
	 * Constructor.
	 *
	 * @param overviewLayout the layout service
	 */
	public OverviewMidiTrackPartController(OverviewLayout overviewLayout) {
		super(overviewLayout);
	}

	/**
	 * The animation pane follows this part's prefWidth. bind replaces any earlier binding, so
	 * repeated calls do not stack.
	 */
	@Override
	public void setTrackPart(TrackPartT trackPart) {
		super.setTrackPart(trackPart);
		currentAnimationPane.prefWidthProperty().bind(this.prefWidth);
	}

	/**
	 * Gets the current animation pane.
	 *
	 * @return the animation pane.
	 */
	public MidiAnimationPane getCurrentAnimationPane() {
		return currentAnimationPane;
	}
}
