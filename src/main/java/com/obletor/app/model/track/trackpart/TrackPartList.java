/*
 * Keyed store of track parts by their own id, with a second map indexed by part id that a listener
 * on the main map keeps in step. Only changes to the main map update the index. A track part's
 * part id must therefore be set before it is added, and changing it later leaves the index stale
 * until the part is put again. View listeners are recorded so clearViewListeners removes just
 * those.
 */
package com.obletor.app.model.track.trackpart;

import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.take.Take;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class TrackPartList<T extends TrackPart<S>, S extends Take> {

    /**
     * Backed by ConcurrentHashMap, which rejects null keys, so a track part without a part id
     * can't be entered in this index.
     */
    private final ObservableMap<String, T> trackPartsByPartId = FXCollections
            .observableMap(new ConcurrentHashMap<>());
    private final ObservableMap<String, T> trackParts = FXCollections
            .observableMap(new ConcurrentHashMap<>());

    private final List<MapChangeListener<String, T>> trackPartsViewListeners = new CopyOnWriteArrayList<>();

    public TrackPartList() {
        trackParts.addListener(this::updateTrackPartsByPartId);
    }

    public void addIdUpdateListener(HistoryListener updateListener) {
        trackPartsByPartId.addListener(updateListener);
    }

    public void addTrackPartsViewListener(MapChangeListener<String, T> listener) {
        // Removing first keeps a listener that is added again from being attached to the map
        // twice.
        trackParts.removeListener(listener);
        trackPartsViewListeners.add(listener);
        trackParts.addListener(listener);
    }

    public void clearViewListeners() {
        trackPartsViewListeners.forEach(trackParts::removeListener);
        trackPartsViewListeners.clear();
    }

    public Collection<T> values() {
        return trackParts.values();
    }

    public Optional<T> getOptionalByPartId(String partId) {
        return Optional.ofNullable(getByPartId(partId));
    }

    public T getByPartId(String partId) {
        return trackPartsByPartId.get(partId);
    }

    public T get(String trackPartId) {
        return trackParts.get(trackPartId);
    }

    public boolean containsPart(String partId) {
        return trackPartsByPartId.containsKey(partId);
    }

    public void clear() {
        trackPartsByPartId.clear();
        // The index is cleared first, so the removals then reported by clearing the main map find
        // nothing left to remove.
        trackParts.clear();
    }

    public void addTrackPart(T trackPart) {
        trackParts.put(trackPart.getId(), trackPart);
    }

    public boolean containsTrackPart(String trackPartId) {
        return trackParts.containsKey(trackPartId);
    }

    public void remove(String trackPartId) {
        trackParts.remove(trackPartId);
    }

    public void accept(Consumer<S> takeVisitor) {
        trackParts.values().forEach(trackPart -> trackPart.accept(takeVisitor));
    }

    private void updateTrackPartsByPartId(MapChangeListener.Change<? extends String, ? extends T> change) {
        // A put that replaces a track part under the same id reports both a removal and an
        // addition. The old part's index entry goes out before the new one goes in.
        if (change.wasRemoved()) {
            T removedTrackPart = change.getValueRemoved();
            trackPartsByPartId.remove(removedTrackPart.getPartId());
        }
        if (change.wasAdded()) {
            T addedTrackPart = change.getValueAdded();
            // The index holds one part per part id, so a later part with the same part id replaces
            // the earlier entry.
            trackPartsByPartId.put(addedTrackPart.getPartId(), addedTrackPart);
        }
    }
}
