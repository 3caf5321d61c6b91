/*
 * Keeps the project's tracks in four per-kind lists (owner audio, owner MIDI, remote audio, remote
 * MIDI) and in one combined observable list. It answers whether any track is solo through a
 * TracksSoloList built over that combined list. Each add and remove method updates both the kind
 * list and the combined list, so the two match only while callers go through these methods. All
 * lists are copy-on-write, so iterating one while another thread changes it sees a snapshot and
 * does not throw ConcurrentModificationException.
 */
package com.obletor.app.model.track.common;

import com.google.inject.Singleton;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

@Singleton
public class AllTracks {
  private final List<OwnerAudioTrack> ownerAudioTracks = new CopyOnWriteArrayList<>();
  private final List<OwnerMidiTrack> ownerMidiTracks = new CopyOnWriteArrayList<>();
  private final List<RemoteAudioTrack> remoteAudioTracks = new CopyOnWriteArrayList<>();
  private final List<RemoteMidiTrack> remoteMidiTracks = new CopyOnWriteArrayList<>();
  /**
   * Wrapped by FXCollections, so list listeners are notified on each add, remove and clear.
   */
  private final ObservableList<Track<?, ?>> allTracks = FXCollections.observableList(new CopyOnWriteArrayList<>());
  /**
   * Built over the combined list; isAnyTrackSolo delegates to its get().
   */
  private final TracksSoloList soloList = new TracksSoloList(allTracks);

  public List<OwnerAudioTrack> getOwnerAudioTracks() {
    return ownerAudioTracks;
  }

  public List<OwnerMidiTrack> getOwnerMidiTracks() {
    return ownerMidiTracks;
  }

  public List<RemoteAudioTrack> getRemoteAudioTracks() {
    return remoteAudioTracks;
  }

  public List<RemoteMidiTrack> getRemoteMidiTracks() {
    return remoteMidiTracks;
  }

  /**
   * Returns the live observable list, not a copy; adding to it directly skips the per-kind lists.
   */
  public List<Track<?, ?>> getTracks() {
    return allTracks;
  }

  /**
   * Empties all five lists; the combined list is cleared last, so its listeners fire only after
   * the kind lists are already empty.
   */
  public void clearTracks() {
    ownerAudioTracks.clear();
    remoteAudioTracks.clear();
    ownerMidiTracks.clear();
    remoteMidiTracks.clear();
    allTracks.clear();
  }

  public boolean isAnyTrackSolo() {
    return soloList.get();
  }

  public void addOwnerAudioTrack(OwnerAudioTrack ownerAudioTrack) {
    ownerAudioTracks.add(ownerAudioTrack);
    addAllTrack(ownerAudioTrack);
  }

  public void addOwnerMidiTrack(OwnerMidiTrack ownerMidiTrack) {
    ownerMidiTracks.add(ownerMidiTrack);
    addAllTrack(ownerMidiTrack);
  }

  /**
   * Remote tracks enter the combined list before their kind list, the reverse of the owner add
   * methods.
   */
  public void addRemoteAudioTrack(RemoteAudioTrack remoteAudioTrack) {
    addAllTrack(remoteAudioTrack);
    remoteAudioTracks.add(remoteAudioTrack);
  }

  public void addRemoteMidiTrack(RemoteMidiTrack remoteMidiTrack) {
    addAllTrack(remoteMidiTrack);
    remoteMidiTracks.add(remoteMidiTrack);
  }

  public void removeOwnerAudioTrack(OwnerAudioTrack track) {
    ownerAudioTracks.remove(track);
    removeAllTrack(track);
  }

  public void removeRemoteAudioTrack(RemoteAudioTrack track) {
    remoteAudioTracks.remove(track);
    removeAllTrack(track);
  }

  public void removeOwnerMidiTrack(OwnerMidiTrack midiTrack) {
    ownerMidiTracks.remove(midiTrack);
    removeAllTrack(midiTrack);
  }

  public void removeRemoteMidiTrack(RemoteMidiTrack midiTrack) {
    remoteMidiTracks.remove(midiTrack);
    removeAllTrack(midiTrack);
  }

  private void addAllTrack(Track<?, ?> track) {
    allTracks.add(track);
  }

  private void removeAllTrack(Track<?, ?> track) {
    allTracks.remove(track);
  }
}
