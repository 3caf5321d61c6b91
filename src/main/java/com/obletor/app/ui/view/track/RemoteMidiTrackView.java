/*
 * MIDI track view for a remote track that fixes the generic types to the remote MIDI track, part
 * and take. All display setup and timing behaviour come from MidiTrackView and the given
 * controller resource.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.controller.tracks.RemoteMidiTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.Pane;

public class RemoteMidiTrackView extends MidiTrackView<RemoteMidiTrack, RemoteMidiTrackPart, RemoteMidiTake> {

	public RemoteMidiTrackView(ViewResource<Pane, RemoteMidiTrackController> resource,
					TrackMidiDisplayInjectory trackMidiDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, trackMidiDisplayInjectory, animationProcessor);
	}
}
