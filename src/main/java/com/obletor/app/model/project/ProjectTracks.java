/*
 * Holds the current user's tracks and one remote track container per project member, kept in an
 * observable map in insertion order. Remote containers are created through RemoteTracksInjectory
 * when a member is added, and listeners on the map hear each put and remove. Visitor traversal and
 * the track streams go through owner tracks first, then through remote containers in the order
 * they were added. View listeners are tracked apart from the others so they can be dropped
 * together.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.model.track.remote.RemoteTracksInjectory;
import com.obletor.core.util.ThreadSafeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class ProjectTracks implements ProjectComponent {

    private final OwnerTracks ownerTracks;
    private final RemoteTracksInjectory remoteTracksInjectory;
    /**
     * LinkedHashMap keeps member insertion order, and every traversal and stream below follows
     * that order. The observable wrapper reports puts and removes to listeners.
     */
    private final ObservableMap<String, RemoteTracks> memberTracks = FXCollections.observableMap(new LinkedHashMap<>());
    /**
     * Holds only listeners registered as view listeners. CopyOnWriteArrayList allows iteration
     * while the list changes.
     */
    private final List<MapChangeListener<String, RemoteTracks>> remoteTracksViewListeners = new CopyOnWriteArrayList<>();


    @Inject
    public ProjectTracks(OwnerTracks ownerTracks, RemoteTracksInjectory remoteTracksInjectory) {
        this.ownerTracks = ownerTracks;
        this.remoteTracksInjectory = remoteTracksInjectory;
    }

    public OwnerTracks getOwnerTracks() {
        return ownerTracks;
    }

    /**
     * Returns null for a member that has no remote tracks.
     */
    public RemoteTracks getRemoteTracks(String memberId) {
        return memberTracks.get(memberId);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        ownerTracks.accept(visitor);

        for (var remote : memberTracks.values()) {
            remote.accept(visitor);
        }
    }

    // ---------- Tracks management ----------

    public RemoteTracks addRemoteTracks(String memberId) {
        // Putting an id that already exists replaces the old container, and listeners see a
        // replacement change.
        RemoteTracks remoteTracks = remoteTracksInjectory.createRemoteTracks(memberId);
        memberTracks.put(memberId, remoteTracks);
        return remoteTracks;
    }

    public void removeRemoteTracks(String memberId) {
        memberTracks.remove(memberId);
    }

    public List<RemoteTracks> getAllRemoteTracks() {
        return ThreadSafeUtil.immutableList(memberTracks.values());
    }

    public void addRemoteTracksListener(MapChangeListener<String, RemoteTracks> changeListener) {
        // Removing the listener first keeps it from being registered twice and so notified twice
        // per change.
        memberTracks.removeListener(changeListener);
        memberTracks.addListener(changeListener);
    }

    public void removeRemoteTracksListener(MapChangeListener<String, RemoteTracks> changeListener) {
        memberTracks.removeListener(changeListener);
    }

    public void addRemoteTracksViewListener(MapChangeListener<String, RemoteTracks> changeListener) {
        remoteTracksViewListeners.add(changeListener);
        addRemoteTracksListener(changeListener);
    }

    public void clearViewListeners() {
        // Removes only the view listeners; listeners added through addRemoteTracksListener stay
        // registered.
        remoteTracksViewListeners.forEach(memberTracks::removeListener);
        remoteTracksViewListeners.clear();
    }

    /**
     * Triggered after changing timing.
     **/
    public void updateTiming(Part part) {
        // For each owner audio track, the track part for this part is passed to configureRecorder
        // so that recording follows the new timing.
        for (OwnerAudioTrack recordTrack : ownerTracks.getAudioTracks()) {
            OwnerAudioTrackPart trackPart = recordTrack.getTrackPartByPartId(part.getId());
            recordTrack.configureRecorder(trackPart);
        }

        for (OwnerMidiTrack midiTrack : ownerTracks.getMidiTracks()) {
            // Each owner MIDI track must hold a track part for this part id, because the result is
            // dereferenced without a check.
            OwnerMidiTrackPart trackPart = midiTrack.getTrackPartByPartId(part.getId());
            trackPart.getTrackPartEditor().allocateMidiVisualizer();

        }
    }

    public Stream<AudioTrack<?, ?>> audioTracksStream() {

        // The stream is lazy and yields owner audio tracks first, then each member's audio tracks
        // in map order.
        Stream<AudioTrack<?, ?>> tracksStream = Stream.concat(
                ownerTracks.getAudioTracks().stream(),
                memberTracks
                        .values()
                        .stream()
                        .flatMap(remoteTracks -> remoteTracks.getAudioTracks().stream()));
        return tracksStream;
    }

    public Stream<MidiTrack<?, ?>> midiTracksStream() {

        Stream<MidiTrack<?, ?>> tracksStream = Stream.concat(
                ownerTracks.getMidiTracks().stream(),
                memberTracks
                        .values()
                        .stream()
                        .flatMap(remoteTracks -> remoteTracks.getMidiTracks().stream()));
        return tracksStream;
    }

    public Stream<Track<?, ?>> allTracksStream() {

        Stream<Track<?, ?>> tracksStream = Stream.concat(
                ownerTracks.getAllTracks().stream(),
                memberTracks
                        .values()
                        .stream()
                        .flatMap(remoteTracks -> remoteTracks.getAllTracks().stream()));

        return tracksStream;
    }

    public Track<?, ?> getTrack(String trackId) {

        // Returns the first match in allTracksStream order and throws NoSuchElementException if no
        // track has the id.
        return allTracksStream().filter(track -> track.getId().equals(trackId)).findFirst().orElseThrow();
    }
}
