/*
 * Audio track view for a remote track that fixes the generic types to the remote audio track, part
 * and take. It adds no behaviour of its own. The three waveform displays and their timing come
 * from AudioTrackView, built from the given Pane resource.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.ui.controller.tracks.RemoteAudioTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.wave.TrackAudioDisplayInjectory;

import javafx.scene.layout.Pane;

public class RemoteAudioTrackView extends AudioTrackView<RemoteAudioTrack, RemoteAudioTrackPart, RemoteAudioTake> {

	public RemoteAudioTrackView(ViewResource<Pane, RemoteAudioTrackController> resource,
					TrackAudioDisplayInjectory trackAudioDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, trackAudioDisplayInjectory, animationProcessor);
	}
}
