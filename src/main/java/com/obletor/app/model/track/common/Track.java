/*
 * Base for all tracks: holds a track's parts, its output channel names with their indices, and
 * observable position, level, mute and solo state. Track parts are created or reconfigured per
 * project part through the factory. Each is bound to the track's position and reports current-take
 * and timing changes back to the track, which relays them to its own view listeners. The shared
 * AudioLocation decides which part is current. Subclasses use outputChannelNumbers and
 * hasAudioForOutput to decide what to mix.
 */
package com.obletor.app.model.track.common;

import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.model.track.trackpart.TrackPartList;
import com.obletor.app.model.util.PositionalEntity;
import com.obletor.core.dto.project.TimingDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.MapChangeListener;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class Track<TrackPartT extends TrackPart<TakeT>, TakeT extends Take>
    extends ProjectEntity
    implements ProjectComponent, PositionedEntity {

  private final TrackPartFactory<TrackPartT, TakeT> trackPartFactory;
  protected final TrackPartList<TrackPartT, TakeT> trackParts;
  protected final AudioLocation location;
  /**
   * Maps each output name to its index in the list last passed to setOutputs.
   */
  protected final Map<String, Integer> outputChannelNumbers;

  private final IntegerProperty position;
  private final IntegerProperty level;
  private final BooleanProperty muted;
  private final BooleanProperty solo;

  private final List<String> outputNames;

  /**
   * One shared empty, unmodifiable list returned by getInputs for every track.
   */
  private static final List<String> NO_INPUT_NAMES = Collections.unmodifiableList(new CopyOnWriteArrayList<>());

  private final List<TrackPartCurrentChangeListener<TrackPartT, TakeT>> currentTakeViewListeners;
  private final List<Consumer<TrackPartT>> trackPartTimingViewListeners;

  public Track(List<String> outputs,
               AudioLocation location,
               TrackPartFactory<TrackPartT, TakeT> trackPartFactory) {
    this.trackParts = new TrackPartList<>();

    this.position = new SimpleIntegerProperty();
    // Level starts at 100, with mute and solo off; the id-taking constructor below sets up the
    // same state after passing the id to the superclass.
    this.level = new SimpleIntegerProperty(100);
    this.muted = new SimpleBooleanProperty(false);
    this.solo = new SimpleBooleanProperty(false);
    this.outputNames = new CopyOnWriteArrayList<>();
    this.outputChannelNumbers = new ConcurrentHashMap<>();

    this.currentTakeViewListeners = new CopyOnWriteArrayList<>();
    this.trackPartTimingViewListeners = new CopyOnWriteArrayList<>();
    this.location = location;
    this.trackPartFactory = trackPartFactory;
    setOutputs(outputs);
  }

  public Track(String id,
               List<String> outputs,
               AudioLocation location,
               TrackPartFactory<TrackPartT, TakeT> trackPartFactory) {
    super(id);
    this.trackParts = new TrackPartList<>();

    this.position = new SimpleIntegerProperty();
    this.level = new SimpleIntegerProperty(100);
    this.muted = new SimpleBooleanProperty(false);
    this.solo = new SimpleBooleanProperty(false);
    this.outputNames = new CopyOnWriteArrayList<>();
    this.outputChannelNumbers = new ConcurrentHashMap<>();

    this.currentTakeViewListeners = new CopyOnWriteArrayList<>();
    this.trackPartTimingViewListeners = new CopyOnWriteArrayList<>();
    this.location = location;
    this.trackPartFactory = trackPartFactory;
    setOutputs(outputs);
  }

  @Override
  public void setupChangeTracking(HistoryListener historyListener) {
    // Only level changes and track part id updates are reported to the history listener; mute,
    // solo and position are not registered here.
    super.setupChangeTracking(historyListener);
    level.addListener(historyListener);
    trackParts.addIdUpdateListener(historyListener);
  }


  /**
   * Rebuilds the name list and index map from scratch: ["L", "R"] gives L=0 and R=1. A repeated
   * name appears twice in the list but keeps only its last index in the map. A null argument
   * throws NullPointerException in the loop.
   */
  public void setOutputs(List<String> outputNames) {
    this.outputNames.clear();
    int outputIndex = 0;
    outputChannelNumbers.clear();
    for (String name : outputNames) {
      outputChannelNumbers.put(name, outputIndex);
      this.outputNames.add(name);
      outputIndex++;
    }
  }

  public List<String> getOutputs() {
    // A read-only view over the live list, so later setOutputs calls show through it.
    return Collections.unmodifiableList(outputNames);
  }

  public List<String> getInputs() {
    return NO_INPUT_NAMES;
  }

  public void setMuted(boolean muted) {
    this.muted.set(muted);
  }

  public boolean isMuted() {
    return muted.get();
  }

  public BooleanProperty mutedProperty() {
    return muted;
  }

  public void setSolo(boolean solo) {
    this.solo.set(solo);
  }

  public boolean isSolo() {
    return this.solo.get();
  }

  public BooleanProperty soloProperty() {
    return solo;
  }

  public boolean hasAudioForOutput(String partId, String channelName) {
    // All four conditions must hold; hasTakeForPartId also covers a part with no track part at
    // all.
    return outputChannelNumbers.containsKey(channelName) && hasTakeForPartId(partId) && !isMuted() && !isArchived();
  }

  public boolean hasAudioForOutput(String channelName) {
    return outputChannelNumbers.containsKey(channelName) && !isMuted() && !isArchived();
  }

  // Input channels not supported in baseclass
  public void setInputs(List<String> audioInputs) {
    // Always throws; a subclass that takes inputs has to override this.
    throw new UnsupportedOperationException("Track does not support inputs");
  }

  @Override
  public int getPosition() {
    return position.get();
  }

  public void setPosition(int position) {
    this.position.set(position);
  }

  public IntegerProperty levelProperty() {
    return level;
  }

  public int getLevel() {
    return level.get();
  }

  public void setLevel(int level) {
    this.level.setValue(level);
  }

  public TrackPartT getTrackPartByPart(Part part) {
    return getTrackPartByPartId(part.getId());
  }

  public Optional<TrackPartT> getTrackPartByPartIdOptionally(String partId) {
    return trackParts.getOptionalByPartId(partId);
  }

  public TrackPartT getTrackPartByPartId(String partId) {
    return trackParts.getByPartId(partId);
  }

  public TrackPartT getTrackPart(String trackPartId) {
    return trackParts.get(trackPartId);
  }

  public List<TrackPartT> getTrackParts() {
    // Returns a copy, so callers may change it without affecting the track.
    return new ArrayList<>(trackParts.values());
  }

  abstract public void addPart(Part part);

  /**
   * The first time a part id is absent from the list, this creates, configures and registers a
   * track part; otherwise it only reconfigures the existing one.
   */
  protected void configureOwnerTrackPart(Part part) {
    if (!trackParts.containsPart(part.getId())) {
      var trackPart = trackPartFactory.createTrackPart(this, part);
      trackPart.configureForPart(part);
      addTrackPart(trackPart);
    } else {
      var trackPart = trackParts.getByPartId(part.getId());
      trackPart.configureForPart(part);
    }
  }

  /**
   * Never creates a track part; a part not yet present is ignored.
   */
  protected void configureRemoteTrackPart(Part part) {
    if (trackParts.containsPart(part.getId())) {
      var trackPart = trackParts.getByPartId(part.getId());
      trackPart.configureForPart(part);
    }
  }

  protected void addTrackPart(TrackPartT trackPart) {
    // Binding makes the track part's position follow the track's; a bound JavaFX property cannot
    // be set on its own while the binding holds.
    trackPart.position().bind((ObservableValue) position);
    // The listener's old and new values are positional wrappers, whose entities are cast to the
    // take type before the change is relayed.
    trackPart.addCurrentTakeViewListener((ob, ov, nv) -> handleChange(trackPart,
        (TakeT) ((PositionalEntity) ov).getEntity(), (TakeT) ((PositionalEntity) nv).getEntity()));
    trackPart.addPartTimingViewListener((ob, ov, nv) -> handleTimingChange(trackPart));
    trackParts.addTrackPart(trackPart);
  }

  public void removeTrackPart(String id) {
    trackParts.remove(id);
  }

  public TrackPartT getCurrentTrackPart() {
    return getTrackPartByPartId(getCurrentPartId());
  }

  public Optional<TrackPartT> getCurrentTrackPartOptionally() {
    // A null track part for the current part id becomes an empty Optional rather than a null
    // result.
    return getCurrentPartIdOptionally().flatMap(partId -> Optional.ofNullable(getTrackPartByPartId(partId)));
  }

  public Optional<TakeT> getCurrentTakeOptionally() {
    return getCurrentTrackPartOptionally().map(TrackPart::getCurrentTake);
  }

  public void addTrackPartsViewListener(MapChangeListener<String, TrackPartT> listener) {
    trackParts.addTrackPartsViewListener(listener);
  }

  public void addCurrentTakeViewListener(TrackPartCurrentChangeListener<TrackPartT, TakeT> currentTakeChangeListener) {
    currentTakeViewListeners.add(currentTakeChangeListener);
  }

  private void handleChange(TrackPartT trackPart, TakeT oldTake, TakeT newTake) {
    // Relays a take change only when the changed track part is the one at the current location,
    // compared by id; changes on other parts are dropped.
    getCurrentTrackPartOptionally()
        .filter(t -> t.getId().equals(trackPart.getId()))
        .ifPresent(t -> currentTakeViewListeners
            .forEach(l -> l.handleTrackPartCurrentTakeChange(t, oldTake, newTake)));
  }

  public void addTrackPartTimingViewListener(Consumer<TrackPartT> trackPartTimingViewListener) {
    trackPartTimingViewListeners.add(trackPartTimingViewListener);
  }

  private void handleTimingChange(TrackPartT trackPart) {
    trackPartTimingViewListeners.forEach(l -> l.accept(trackPart));
  }

  /**
   * Clears the view listeners on the part list, on each part now in it, and on this track itself.
   */
  public void clearViewListeners() {
    trackParts.clearViewListeners();
    trackParts.values().forEach(TrackPart::clearViewListeners);
    currentTakeViewListeners.clear();
    trackPartTimingViewListeners.clear();
  }

  protected void visitTrackParts(ProjectVisitor visitor) {
    for (var trackPart : trackParts.values()) {
      trackPart.accept(visitor);
    }
  }

  public boolean hasTakeForPartId(String partId) {
    var trackPart = getTrackPartByPartId(partId);
    // Null-safe: returns false when the part id has no track part or that track part has no
    // current take.
    return trackPart != null && trackPart.getCurrentTake() != null;
  }

  private String getCurrentPartId() {
    return location.getCurrentPartId();
  }

  private Optional<String> getCurrentPartIdOptionally() {
    return location.getCurrentPartOptionally()
        .map(SequencedPart::getId);
  }
}
