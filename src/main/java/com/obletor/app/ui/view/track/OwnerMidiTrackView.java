/*
 * MIDI track view for an owner track that fixes the generic types to the owner MIDI track, part
 * and take. All display building and timing behaviour comes from MidiTrackView, using the given
 * controller resource.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.ui.controller.tracks.OwnerMidiTrackController;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.Pane;

public class OwnerMidiTrackView extends MidiTrackView<OwnerMidiTrack, OwnerMidiTrackPart, OwnerMidiTake> {

	public OwnerMidiTrackView(ViewResource<Pane, OwnerMidiTrackController> resource,
					TrackMidiDisplayInjectory trackMidiDisplayInjectory, AnimationProcessor animationProcessor) {
		super(resource, trackMidiDisplayInjectory, animationProcessor);
	}
}
