/*
 * Drives three waveform displays for one audio track, one each for the current, next and previous
 * part. The constructor takes the track and its panes from the controller and asks the display
 * factory for one display per slot. The three timing methods share one shape. They do nothing
 * unless the play locations hold a current part. When they do, they pass it to the current
 * display, and for the next and previous slots they pass both locations or clear that display's
 * take if the slot is empty. resetTrackPartTiming gives the same take list to all three displays.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.controller.tracks.AbstractAudioTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.wave.TrackAudioDisplayInjectory;
import com.obletor.app.ui.view.wave.TrackCurrentAudioDisplay;
import com.obletor.app.ui.view.wave.TrackNextAudioDisplay;
import com.obletor.app.ui.view.wave.TrackPreviousAudioDisplay;

import java.util.List;

import javafx.scene.layout.Pane;

public abstract class AudioTrackView<TrackT extends AudioTrack<TrackPartT, TakeT>,
		TrackPartT extends AudioTrackPart<TakeT>, TakeT extends AudioTake> extends TrackView<TrackT, TrackPartT, TakeT> {

	private final TrackCurrentAudioDisplay currentDisplay;
	private final TrackNextAudioDisplay nextDisplay;
	private final TrackPreviousAudioDisplay previousDisplay;

	private final AbstractAudioTrackController<TrackT, TrackPartT, TakeT> controller;

	protected AudioTrackView(ViewResource<Pane, ? extends AbstractAudioTrackController<TrackT, TrackPartT, TakeT>> resource,
					TrackAudioDisplayInjectory trackAudioDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, animationProcessor);
		// The controller is kept in a field because showPositions calls it again later, and its
		// panes are needed right away to build the displays.
		controller = resource.getController();

		TrackT track = controller.getTrack();

		// Only the current display also gets the measure marker pane. The next and previous
		// displays each draw into their own animation pane alone.
		currentDisplay = trackAudioDisplayInjectory.createTrackCurrentAudioDisplay(
					controller.getCurrentAnimationPane(), controller.getMeasureMarkerPane(), track);

		nextDisplay = trackAudioDisplayInjectory.createTrackNextAudioDisplay(
					controller.getNextAnimationPane(), track);

		previousDisplay = trackAudioDisplayInjectory.createTrackPreviousAudioDisplay(
					controller.getPreviousAnimationPane(), track);
	}

	// TIMING

	@Override
	public void showPositions(PlayLocations playLocations) {
		// With no current part, nothing happens at all, and the next and previous displays are not
		// cleared either.
		playLocations.getCurrentPart().ifPresent(currentLocation -> {
			// Only showPositions calls setCurrentLocations, and it does so before any display
			// draws. updatePositions and stopPositions skip this call.
			controller.setCurrentLocations();
			currentDisplay.showPositions(currentLocation);

			// The next display receives the current location along with its own. An empty next
			// slot clears its take so that a stale part is not left on screen.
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
		// One take list from the given part goes to all three displays, so they are reset from the
		// same takes.
		List<? extends Take> takes = trackPart.getTakes();

		currentDisplay.resetTakes(takes);
		nextDisplay.resetTakes(takes);
		previousDisplay.resetTakes(takes);
	}
}
