package com.obletor.app.ui.controller.overview;

import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;

import javafx.fxml.FXML;

/**
 * Controller for an audio track part in the overview view.  Shows the animation when
 * recording.
 *
 * @param <TrackPartT> the track part
 */
public abstract class OverviewAudioTrackPartController<TrackPartT extends AudioTrackPart<TakeT>, TakeT extends AudioTake>
	extends OverviewTrackPartController<TrackPartT, TakeT> {

	/*
	 * The animation pane
	 */
	@FXML
	private AudioAnimationPane currentAnimationPane;

	/**
	 * Constructor.
	 * @param overviewLayout the layout service
	 */
	public OverviewAudioTrackPartController(OverviewLayout overviewLayout) {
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
	 * @return the animation pane
	 */
	public AudioAnimationPane getCurrentAnimationPane() {
		return currentAnimationPane;
	}
}
