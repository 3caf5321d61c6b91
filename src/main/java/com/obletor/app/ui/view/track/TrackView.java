/*
 * Base view for a track, generic over track, track part and take types so that the controller and
 * track taken from the view resource keep their concrete types. The constructor hands the resource
 * to EntityView, then subscribes the animation processor to two track events. A change of current
 * take shows that track part's play locations, and a track part timing change resets its timing.
 * Subclasses implement the position animation hooks declared below.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.controller.tracks.AbstractTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.EntityView;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.Pane;

public abstract class TrackView<
			TrackT extends Track<TrackPartT,TakeT>,
			TrackPartT extends TrackPart<TakeT>,
			TakeT extends Take>
		extends EntityView {

	protected TrackView(
			ViewResource<
					Pane,
					? extends AbstractTrackController<TrackT, TrackPartT, TakeT>> trackViewResource,
			AnimationProcessor animationProcessor) {
		super(trackViewResource);

		AbstractTrackController<TrackT, TrackPartT, TakeT> controller =
				trackViewResource.getController();

		TrackT track = controller.getTrack();

		// change animation locations on current take change.
		track.addCurrentTakeViewListener((tpEntity, oldT, newT) ->
				animationProcessor.showCurrentTrackPartLocations(tpEntity));

		// reset track part timing when the track part timing changes
		track.addTrackPartTimingViewListener(animationProcessor::resetTrackPartTiming);
	}

	// Animation

	public abstract void showPositions(PlayLocations positions);

	public abstract void stopPositions(PlayLocations positions);

	public abstract void updatePositions(PlayLocations positions);

	public abstract void resetTrackPartTiming(TrackPart<?> trackPart);
}
