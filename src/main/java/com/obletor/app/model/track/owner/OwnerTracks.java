/*
 * Extends the shared track collection with creation of owner audio and MIDI tracks, and records
 * removals in entity history. Tracks created from a name get positioned before they are added,
 * while tracks rebuilt from DTOs are added without positioning. Map listeners registered in the
 * constructor capture the state of each removed track and store it as a delete entry.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;

import java.util.List;

import javafx.collections.MapChangeListener;

public class OwnerTracks extends Tracks<OwnerAudioTrack, OwnerMidiTrack> {
	private final OwnerAudioTrackFactory ownerAudioTrackFactory;
	private final OwnerMidiTrackFactory ownerMidiTrackFactory;
	private final EntityHistory entityHistory;
	private final SaveStateCapture saveStateCapture;

	@Inject
	public OwnerTracks(OwnerAudioTrackFactory ownerAudioTrackFactory,
					   OwnerMidiTrackFactory ownerMidiTrackFactory,
					   EntityHistory entityHistory,
					   SaveStateCapture saveStateCapture) {
		this.ownerAudioTrackFactory = ownerAudioTrackFactory;
		this.ownerMidiTrackFactory = ownerMidiTrackFactory;
		this.entityHistory = entityHistory;
		this.saveStateCapture = saveStateCapture;
		// Registered at construction, so removals made through this collection from then on are
		// recorded. The handlers ignore pure additions.
		addAudioTracksProjectListener(this::handleAudioTrackChange);
		addMidiTracksProjectListener(this::handleMidiTrackChange);
	}

	public OwnerAudioTrack createAudioTrack(String name, List<String> trackInputs, List<String> trackOutputs) {
		OwnerAudioTrack track = ownerAudioTrackFactory.createOwnerAudioTrack(name, trackInputs, trackOutputs);
		// Positioning happens before the track is added; the DTO overloads skip this step.
		positionTrack(track);
		addAudioTrack(track);
		return track;
	}

	public OwnerMidiTrack createMidiTrack(String name, List<String> outputs) {
		OwnerMidiTrack midiTrack = ownerMidiTrackFactory.createMidiTrack(name, outputs);
		positionTrack(midiTrack);
		addMidiTrack(midiTrack);
		return midiTrack;
	}

	/**
	 * Overloads the inherited one-argument addMidiTrack, which this method calls after building
	 * the track from the DTO.
	 */
	public OwnerMidiTrack addMidiTrack(OwnerMidiTrackDto trackDto, List<String> outputChannels) {
		OwnerMidiTrack midiTrack = ownerMidiTrackFactory.createMidiTrack(trackDto, outputChannels);
		addMidiTrack(midiTrack);
		return midiTrack;
	}

	public OwnerAudioTrack addAudioTrack(OwnerAudioTrackDto trackDto, List<String> inputChannels, List<String> outputChannels) {
		OwnerAudioTrack track = ownerAudioTrackFactory.createOwnerAudioTrack(trackDto, inputChannels, outputChannels);
		addAudioTrack(track);
		return track;
	}

	@Override
	public void accept(ProjectVisitor visitor) {
		// This collection is visited first, then the base class's accept runs.
		visitor.visit(this);
		super.accept(visitor);
	}

	private void handleAudioTrackChange(MapChangeListener.Change<? extends String, ? extends OwnerAudioTrack> change) {
		// A JavaFX map change also reports wasRemoved when a key's value is replaced, so replacing
		// a track records a delete entry for the old one.
		if (change.wasRemoved()) {
			OwnerAudioTrack track = change.getValueRemoved();
			// State is captured from the removed track object, which the change event still holds
			// after it has left the map.
			OwnerAudioTrackDto capturedState = saveStateCapture.capture(track);
			entityHistory.captureDeleteHistory(capturedState);
		}
	}

	private void handleMidiTrackChange(MapChangeListener.Change<? extends String, ? extends OwnerMidiTrack> change) {
		// Same rule as for audio tracks: only removals and replacements produce a delete entry.
		if (change.wasRemoved()) {
			OwnerMidiTrack track = change.getValueRemoved();
			OwnerMidiTrackDto capturedState = saveStateCapture.capture(track);
			entityHistory.captureDeleteHistory(capturedState);
		}
	}
}
