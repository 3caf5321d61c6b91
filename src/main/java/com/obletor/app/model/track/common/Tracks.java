package com.obletor.app.model.track.common;

import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

/** Represents the collection of audio and MIDI tracks that make up a project. */
public abstract class Tracks<AudioTrackT extends AudioTrack<?,?>, MidiTrackT extends MidiTrack<?,?>> implements ProjectComponent {

    /**
     * Keyed by track ID, so adding a track whose ID is already present replaces the earlier entry.
     * LinkedHashMap keeps insertion order for the getters, getAllTracks, accept and positioning.
     */
    private final ObservableMap<String, AudioTrackT> audioTracks = FXCollections.observableMap(new LinkedHashMap<>());
    private final ObservableMap<String, MidiTrackT> midiTracks = FXCollections.observableMap(new LinkedHashMap<>());

    /**
     * View listeners are recorded here as well as on the map, so clearViewListeners can detach
     * them while leaving project listeners attached.
     */
    private final List<MapChangeListener<String, AudioTrackT>> audioTrackViewListeners = new ArrayList<>();
    private final List<MapChangeListener<String, MidiTrackT>> midiTrackViewListeners = new ArrayList<>();

    /** Returns an unmodifiable list of all audio tracks. */
    public List<AudioTrackT> getAudioTracks() {
        // The values are copied, so the returned list is a snapshot that does not follow later
        // adds or deletes.
        return Collections.unmodifiableList(new ArrayList<>(audioTracks.values()));
    }

    /** Returns an unmodifiable list of all MIDI tracks. */
    public List<MidiTrackT> getMidiTracks() {
        return Collections.unmodifiableList(new ArrayList<>(midiTracks.values()));
    }

    /** Returns an unmodifiable list of all tracks. */
    public List<Track<?,?>> getAllTracks() {
        // Audio tracks always come before MIDI tracks, each group in insertion order.
        List<Track<?,?>> tracks = new ArrayList<>(audioTracks.size() + midiTracks.size());
        tracks.addAll(audioTracks.values());
        tracks.addAll(midiTracks.values());
        return Collections.unmodifiableList(tracks);
    }

    /** Adds an audio track to this collection. */
    public void addAudioTrack(AudioTrackT track) {
        // Replaces any existing audio track with the same ID.
        audioTracks.put(track.getId(), track);
    }

    /** Adds a MIDI track to this collection. */
    public void addMidiTrack(MidiTrackT track) {
        midiTracks.put(track.getId(), track);
    }

    /** Returns an audio track by ID, or null if no track is found. */
    public AudioTrackT getAudioTrack(String trackId) {
        return audioTracks.get(trackId);
    }

    /** Returns a MIDI track by ID, or null if no track is found. */
    public MidiTrackT getMidiTrack(String trackId) {
        return midiTracks.get(trackId);
    }

    /** Deletes an audio track from this collection. */
    public void deleteAudioTrack(String audioTrackId) {
        // An unknown ID leaves the map unchanged and notifies no listeners.
        audioTracks.remove(audioTrackId);
    }

    public void deleteAudioTrack(AudioTrackT audioTrack) {
        audioTracks.remove(audioTrack.getId());
    }

    /** Deletes a MIDI track from this collection. */
    public void deleteMidiTrack(String midiTrackId) {
        midiTracks.remove(midiTrackId);
    }

    public void deleteMidiTrack(MidiTrackT midiTrack) {
        midiTracks.remove(midiTrack.getId());
    }

    /** Adds a listener to track the changes made to the audio tracks. */
    public void addAudioTracksProjectListener(MapChangeListener<String, AudioTrackT> audioTracksListener) {
        // Removing the listener first means repeated calls leave it registered once rather than
        // several times.
        audioTracks.removeListener(audioTracksListener); // ensure not already listening
        audioTracks.addListener(audioTracksListener);
    }

    /** Adds a listener to track the changes made to the MIDI tracks. */
    public void addMidiTracksProjectListener(MapChangeListener<String, MidiTrackT> midiTracksListener) {
        midiTracks.removeListener(midiTracksListener); // ensure not already listening
        midiTracks.addListener(midiTracksListener);
    }

    /** Adds a listener to track the changes made to the audio tracks; generally used by interface components. */
    public void addAudioTracksViewListener(MapChangeListener<String, AudioTrackT> audioTracksListener) {
        // The listener is kept in audioTrackViewListeners so clearViewListeners can remove it
        // later.
        audioTracks.removeListener(audioTracksListener); // ensure not already listening
        audioTrackViewListeners.add(audioTracksListener);
        audioTracks.addListener(audioTracksListener);
    }

    /** Adds a listener to track the changes made to the MIDI tracks; generally used by interface components. */
    public void addMidiTracksViewListener(MapChangeListener<String, MidiTrackT> midiTracksListener) {
        midiTracks.removeListener(midiTracksListener); // ensure not already listening
        midiTrackViewListeners.add(midiTracksListener);
        midiTracks.addListener(midiTracksListener);
    }

    /** Removes a given audio track listener; generally used by interface components. */
    public void removeAudioTracksListener(MapChangeListener<String, AudioTrackT> audioTracksListener) {
        // Also works for listeners added as project listeners; removing them from the view list
        // then does nothing.
        audioTracks.removeListener(audioTracksListener);
        audioTrackViewListeners.remove(audioTracksListener);
    }

    /** Removes a given MIDI track listener; generally used by interface components. */
    public void removeMidiTracksListener(MapChangeListener<String, MidiTrackT> midiTracksListener) {
        midiTracks.removeListener(midiTracksListener);
        midiTrackViewListeners.remove(midiTracksListener);
    }

    /** Clears all listeners that have been added by interface components for this entity or its child entities. */
    public void clearViewListeners() {
        // Child tracks drop their own view listeners first, then this collection detaches the ones
        // it recorded.
        audioTracks.values().stream().forEach(t->t.clearViewListeners());
        midiTracks.values().stream().forEach(t->t.clearViewListeners());

        audioTrackViewListeners.stream().forEach(l->audioTracks.removeListener(l));
        audioTrackViewListeners.clear();

        midiTrackViewListeners.stream().forEach(l->midiTracks.removeListener(l));
        midiTrackViewListeners.clear();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // Audio tracks are visited before MIDI tracks, each in insertion order.
        for (AudioTrackT track : audioTracks.values()) { track.accept(visitor); }
        for (MidiTrackT track : midiTracks.values()) { track.accept(visitor); }
    }

    /** Sets the position of a track to the next free position after the tracks in this collection. */
    protected void positionTrack(Track<?,?> track) {
        // Audio and MIDI tracks are both passed in, so the two kinds share one position sequence.
        track.setPosition(PositionedEntity.findNextPosition(audioTracks.values(), midiTracks.values()));
    }
}
