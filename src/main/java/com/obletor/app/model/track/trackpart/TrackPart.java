/*
 * Base model for a track's share of one part: an ordered list of takes with a current take, a
 * timing property that configureForPart binds to the part's timing, and a length derived from that
 * timing. View code attaches listeners through dedicated methods that record them, so
 * clearViewListeners can detach just those. History tracking and the subclasses' own listeners
 * stay attached. Subclasses add takes; this class handles lookup, navigation, deletion and
 * visiting.
 */
package com.obletor.app.model.track.trackpart;

import com.google.common.annotations.VisibleForTesting;
import com.obletor.app.audio.crossfade.TrackPartCrossfader;
import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.util.EntityListChangeListener;
import com.obletor.app.model.util.PositionalEntity;
import com.obletor.app.model.util.PositionalEntityList;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;

public abstract class TrackPart<TakeT extends Take> extends ProjectEntity
        implements ProjectComponent, PositionedEntity {

    /**
     * Holds the takes, the current take and the parent id list; protected so subclasses can add
     * takes to it.
     */
    protected final PositionalEntityList<TakeT> takeList = new PositionalEntityList<>();
    /**
     * Empty until configureForPart binds it. While bound it can't be set directly, and after
     * unbinding it keeps the last bound value, as JavaFX properties do.
     */
    protected final ObjectProperty<TimingDto> trackPartTiming = new SimpleObjectProperty<>();
    /**
     * Only the timing listeners added through addPartTimingViewListener, recorded so
     * clearViewListeners can remove them without touching other listeners on the timing property.
     * Copy-on-write allows iteration while listeners are added or removed.
     */
    private final List<ChangeListener<TimingDto>> partTimingViewChangeListener =
            new CopyOnWriteArrayList<>();

    private final BooleanProperty partConfigured = new SimpleBooleanProperty();
    /**
     * Bound in both constructors to the timing's sample length, so it reads 0 while timing is
     * null. Outside code reaches it only read-only, through lengthProperty.
     */
    private final IntegerProperty length = new SimpleIntegerProperty();
    /**
     * Unlike length, handed out writable by position().
     */
    private final IntegerProperty position = new SimpleIntegerProperty();

    private String partId;
    private String trackId;

    public TrackPart() {
        length.bind(new TimingLengthBinding(trackPartTiming));
    }

    public TrackPart(String guid) {
        super(guid);
        length.bind(new TimingLengthBinding(trackPartTiming));
    }

    @Override
    public void setupChangeTracking(HistoryListener historyListener) {
        // The parent tracking is set up first. Then the same listener is told of take list changes
        // and of current-take changes, so both edits and take switches reach history.
        super.setupChangeTracking(historyListener);
        takeList.addListener(historyListener);
        takeList.addCurrentEntityListener(historyListener);
    }

    public String getPartId() {
        return partId;
    }

    public String getTrackId() {
        return trackId;
    }

    public List<TakeT> getTakes() {
        return takeList.getList();
    }

    @VisibleForTesting
    public void addListener(EntityListChangeListener<TakeT> listener) {
        takeList.addListener(listener);
    }

    public TakeT getTake(int takeNumber) {
        return takeList.get(takeNumber);
    }

    public TakeT getCurrentTake() {
        return takeList.getCurrent();
    }

    public Optional<TakeT> getCurrentTakeOptionally() {
        return Optional.ofNullable(getCurrentTake());
    }

    public TakeT getTake(String id) {
        return takeList.get(id);
    }

    public void previousTake() {
        takeList.previous();
    }

    public void nextTake() {
        takeList.next();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // Forwards the visitor to each take in list order; the track part itself makes no visit
        // call.
        for (TakeT take : getTakes()) {
            take.accept(visitor);
        }
    }

    public void accept(Consumer<TakeT> takeVisitor) {
        getTakes().forEach(takeVisitor);
    }

    public List<String> getTrackPartTakeIdList() {
        return takeList.getParentIdList();
    }

    public List<String> getExistingTakeIdList() {
        return takeList.getExistingIdList();
    }

    public ObservableList<String> existingTakeIdList() {
        return takeList.existingIdList();
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTakeIdList(List<String> takeIds) {
        takeList.setParentIdList(takeIds);
    }

    public void setCurrentTake(String takeId) {
        // An unknown id is ignored and the current take stays as it was.
        if (takeList.contains(takeId)) {
            TakeT take = takeList.get(takeId);
            takeList.setCurrent(take);
        }
    }

    public void deleteTake(TakeT take) {
        // The take is matched by its id, not by identity.
        deleteTake(take.getId());
    }

    public void deleteTake(String id) {
        takeList.removeEntityAndId(id);
    }

    public void removeTake(String id) {
        takeList.remove(id);
    }

    public void addCurrentTakeViewListener(ChangeListener<PositionalEntity<TakeT>> currentTakeChangeListener) {
        takeList.addCurrentEntityViewListener(currentTakeChangeListener);
    }

    public void removeCurrentTakeViewListener(ChangeListener<PositionalEntity<TakeT>> currentTakeChangeListener) {
        takeList.removeCurrentEntityViewListener(currentTakeChangeListener);
    }

    public void addPartTimingViewListener(ChangeListener<TimingDto> changeListener) {
        // Recorded in the view list as well as added to the property, so clearViewListeners can
        // detach it later.
        partTimingViewChangeListener.add(changeListener);
        trackPartTiming.addListener(changeListener);
    }

    public void removePartTimingViewListener(ChangeListener<TimingDto> changeListener) {
        partTimingViewChangeListener.remove(changeListener);
        trackPartTiming.removeListener(changeListener);
    }

    public void addViewListeners(EntityListChangeListener<TakeT> takeListChangeListener) {
        takeList.addViewListener(takeListChangeListener);
    }

    public void clearViewListeners() {
        takeList.clearViewListeners();
        // Only the recorded view listeners are removed, so the crossfade listener an audio part
        // adds in its constructor stays attached.
        partTimingViewChangeListener.forEach(trackPartTiming::removeListener);
        partTimingViewChangeListener.clear();
    }

    public TimingDto getTiming() {
        return trackPartTiming.getValue();
    }

    public int getLength() {
        return length.get();
    }

    public ReadOnlyObjectProperty<TimingDto> timingProperty() {
        return trackPartTiming;
    }

    public ReadOnlyIntegerProperty lengthProperty() {
        return length;
    }

    public IntegerProperty position() {
        // Returned writable so callers can set or bind the position; getPosition reads this same
        // property.
        return position;
    }

    @Override
    public int getPosition() {
        return position.get();
    }

    public void configureForPart(Part part) {
        // The bind lets the part's timing flow into this property and from there into length and
        // any timing listeners. The flag is raised after the bind, so its listeners see the timing
        // already in place.
        trackPartTiming.bind(part.timingProperty());
        partConfigured.setValue(true);
    }

    public void deconfigureForPart() {
        // The flag drops before the unbind, so flag listeners run while the timing is still bound
        // to the part.
        partConfigured.setValue(false);
        trackPartTiming.unbind();
    }

    public boolean isPartConfigured() {
        return partConfigured.getValue();
    }

    public ReadOnlyBooleanProperty partConfigured() {
        return partConfigured;
    }

    public abstract TrackPartCrossfader getCrossfader();
}
