/*
 * Drives three MIDI displays for one MIDI track, one each for the current, next and previous part.
 * The constructor reads the track and its panes from the controller and has the display factory
 * build one display per slot. Each timing method first needs a current part in the play locations.
 * It passes that part to the current display, then gives the next and previous displays both
 * locations or clears their take when that slot is empty. resetTrackPartTiming passes one take
 * list from the given part to all three displays.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.controller.tracks.AbstractMidiTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.midi.TrackCurrentMidiDisplay;
import com.obletor.app.ui.view.midi.TrackNextMidiDisplay;
import com.obletor.app.ui.view.midi.TrackPreviousMidiDisplay;

import java.util.List;

import javafx.scene.layout.Pane;

public abstract class MidiTrackView<TrackT extends MidiTrack<TrackPartT, TakeT>,
		TrackPartT extends MidiTrackPart<TakeT>, TakeT extends MidiTake> extends TrackView<TrackT, TrackPartT, TakeT> {

	private final TrackCurrentMidiDisplay currentDisplay;
	private final TrackNextMidiDisplay nextDisplay;
	private final TrackPreviousMidiDisplay previousDisplay;

	private final AbstractMidiTrackController<TrackT, TrackPartT, TakeT> controller;

	protected MidiTrackView(ViewResource<Pane, ? extends AbstractMidiTrackController<TrackT, TrackPartT, TakeT>> resource,
									TrackMidiDisplayInjectory trackMidiDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, animationProcessor);
		// The controller is kept because showPositions calls setCurrentLocations on it during
		// playback, long after construction.
		controller = resource.getController();

		TrackT track = controller.getTrack();

		// Only the current display is given the measure marker pane. The next and previous
		// displays get just their own animation pane.
		currentDisplay = trackMidiDisplayInjectory.createTrackMidiDisplay(
					controller.getCurrentAnimationPane(), controller.getMeasureMarkerPane(), track);

		nextDisplay = trackMidiDisplayInjectory.createTrackNextMidiDisplay(
					controller.getNextAnimationPane(), track);

		previousDisplay = trackMidiDisplayInjectory.createTrackPreviousMidiDisplay(
					controller.getPreviousAnimationPane(), track);
	}

	@Override
	public void showPositions(PlayLocations playLocations) {
		// Without a current part, the whole call does nothing, and the next and previous displays
		// keep their last state.
		playLocations.getCurrentPart().ifPresent(currentLocation -> {
			// The controller's locations are set only when positions are first shown, not on
			// update or stop.
			controller.setCurrentLocations();
			currentDisplay.showPositions(currentLocation);

			// The next display needs the current location as well as its own. If there is no next
			// part, its take is cleared.
			playLocations.getNextPart().ifPresentOrElse(nextLocation ->
					nextDisplay.showPositions(currentLocation, nextLocation),
					nextDisplay::clearTake);

			playLocations.getPreviousPart().ifPresentOrElse(previousLocation ->
					previousDisplay.showPositions(currentLocation, previousLocation),
					previousDisplay::clearTake);
		});
	}

	@Override
	public void updatePositions(PlayLocations playLocations) {
		playLocations.getCurrentPart().ifPresent(currentLocation -> {
			currentDisplay.updatePositions(currentLocation);

			playLocations.getNextPart().ifPresentOrElse(nextLocation ->
					nextDisplay.updatePositions(currentLocation, nextLocation),
					nextDisplay::clearTake);

			playLocations.getPreviousPart().ifPresentOrElse(previousLocation ->
							previousDisplay.updatePositions(currentLocation, previousLocation),
					previousDisplay::clearTake);
		});
	}

	@Override
	public void stopPositions(PlayLocations playLocations) {
		playLocations.getCurrentPart().ifPresent(currentLocation -> {
			currentDisplay.stopPositions(currentLocation);

			playLocations.getNextPart().ifPresentOrElse(nextLocation ->
					nextDisplay.stopPositions(currentLocation, nextLocation),
					nextDisplay::clearTake);

			playLocations.getPreviousPart().ifPresentOrElse(previousLocation ->
							previousDisplay.stopPositions(currentLocation, previousLocation),
					previousDisplay::clearTake);
		});
	}

	@Override
	public void resetTrackPartTiming(TrackPart<?> trackPart) {
		// The takes come from the given part, not from the track, and all three displays are reset
		// from this same list.
		List<? extends Take> takes = trackPart.getTakes();

		currentDisplay.resetTakes(takes);
		nextDisplay.resetTakes(takes);
		previousDisplay.resetTakes(takes);
	}
}
