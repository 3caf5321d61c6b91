package com.obletor.app.ui.util;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

/**
 *  Methods related to collections used by JavaFX.
 */
public class ExtraCollections {
    
    /**
     * Returns a list of values from an observable map that is kept in sync as the map changes (for
     * additions and removals only).
     * @param <K> The type of key in the map.
     * @param <V> The type of value in the map.
     * @param observableMap The map to watch.
     * @return A non-concurrent list that is kept in sync with an observable map. 
     */
    public static <K, V> ObservableList<V> unmodifiableObservableMapValuesList(
                    ObservableMap<K, V> observableMap) {
        // Starts from a snapshot of the map's current values. The listener below keeps it up to
        // date.
        ObservableList<V> observableList = FXCollections.observableArrayList(observableMap.values());

        // When a key's value is replaced, the change is both an add and a remove. The new value
        // goes to the end, so the list order can differ from the map's. Removal drops only the
        // first equal element, which keeps the counts right when keys share a value.
        MapChangeListener<K, V> listener = c -> {
            if(c.wasAdded()) {
                observableList.add(c.getValueAdded());
            }
            if(c.wasRemoved()) {
                observableList.remove(c.getValueRemoved());
            }
        };

        // The map holds this listener strongly and it is never removed, so the list lives as long
        // as the map.
        observableMap.addListener(listener);

        // Callers get a read-only view; only the listener changes the list.
        return FXCollections.unmodifiableObservableList(observableList);
    }
    
    /**
     * A thread-safe verison of the method: unmodifiableObservableMapValuesList.  This version
     * is useful when the collection could be modified concurrently.
     * @param <K> The type of key in the map.
     * @param <V> The type of value in the map.
     * @param observableMap The map to watch.
     * @return A concurrent list that is kept in sync with an observable map.
     */
    public static <K, V> ObservableList<V> unmodifiableObservableMapValuesConcurrentList(
                    ObservableMap<K, V> observableMap) {
        // The copy-on-write backing lets readers iterate while the listener changes the list, at
        // the cost of copying the array on every change.
        ObservableList<V> observableList = FXCollections.observableList(
                new CopyOnWriteArrayList<>(observableMap.values()));

        MapChangeListener<K, V> listener = c -> {
            if(c.wasAdded()) {
                observableList.add(c.getValueAdded());
            }
            if(c.wasRemoved()) {
                observableList.remove(c.getValueRemoved());
            }
        };

        observableMap.addListener(listener);

        return FXCollections.unmodifiableObservableList(observableList);
    }
    
}
