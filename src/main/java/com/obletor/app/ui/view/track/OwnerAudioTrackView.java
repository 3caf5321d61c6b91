/*
 * Audio track view for an owner track that fixes the generic types to the owner audio track, part
 * and take. It adds no behaviour of its own. The waveform displays and timing all come from
 * AudioTrackView, built from the controller in the given Pane resource.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.ui.controller.tracks.OwnerAudioTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.wave.TrackAudioDisplayInjectory;

import javafx.scene.layout.Pane;

public class OwnerAudioTrackView extends AudioTrackView<OwnerAudioTrack, OwnerAudioTrackPart, OwnerAudioTake> {

	public OwnerAudioTrackView(ViewResource<Pane, OwnerAudioTrackController> resource,
					TrackAudioDisplayInjectory trackAudioDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, trackAudioDisplayInjectory, animationProcessor);
	}
}
