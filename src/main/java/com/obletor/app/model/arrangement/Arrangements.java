/*
 * Keeps arrangements keyed by id in an observable map and lets project code and views listen for
 * map changes. View listeners are also kept in a side list, so clearViewListeners can detach them
 * without touching project listeners added through addProjectListener.
 */
package com.obletor.app.model.arrangement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class Arrangements<ArrangementT extends Arrangement<?>> {
    protected final ObservableMap<String, ArrangementT> arrangements;
    protected final List<MapChangeListener<String, ArrangementT>> viewListeners;

    public Arrangements() {
        // LinkedHashMap keeps insertion order, so getArrangementList and visitors see arrangements
        // in the order they were added.
        this.arrangements = FXCollections.observableMap(new LinkedHashMap<>());
        // Copy-on-write lets clearViewListeners iterate over the list while other code adds to it.
        this.viewListeners = new CopyOnWriteArrayList<>();
    }

    public void removeArrangement(String arrangementId) {
        this.arrangements.remove(arrangementId);
    }

    public void addArrangement(ArrangementT arrangement) {
        // Putting an id that is already present replaces that entry, and the map change then
        // reports both an added and a removed value.
        this.arrangements.put(arrangement.getId(), arrangement);
    }

    public ArrangementT getArrangement(String arrangementId) {
        return this.arrangements.get(arrangementId);
    }

    public List<ArrangementT> getArrangementList() {
        // Returns a copy, so changing the returned list does not change the map.
        return new ArrayList<>(arrangements.values());
    }

    public void addProjectListener(MapChangeListener<String, ArrangementT> arrangementsListener) {
        // Removing first means that a second call with the same listener instance still leaves it
        // registered only once.
        this.arrangements.removeListener(arrangementsListener);
        this.arrangements.addListener(arrangementsListener);
    }

    public void addViewListener(MapChangeListener<String, ArrangementT> arrangementsListener) {
        this.viewListeners.add(arrangementsListener);
        this.arrangements.removeListener(arrangementsListener);
        this.arrangements.addListener(arrangementsListener);
    }

    public void removeListener(MapChangeListener<String, ArrangementT> arrangementChangeListener) {
        this.arrangements.removeListener(arrangementChangeListener);
    }

    public void clearViewListeners() {
        this.viewListeners.stream().forEach(l -> this.arrangements.removeListener(l));
    }
}
