package com.obletor.app.ui.util;

import javafx.collections.ObservableMap;
import javafx.scene.layout.Pane;

/**
 * Continuously updates the wrapped {@link Pane} with elements loaded from an
 * {@link ObservableMap} of objects through the {@link PaneMapBinding} returned from
 * <code>bind()</code>.
 */
public class PaneBinder {
    /**
     * Start of a fluent chain: bindPane(pane).toObservable(map) returns a PaneMapBinder, and its
     * bind() starts the sync. Each toObservable call yields an independent binder on the same
     * pane.
     */
    private final Pane pane;

    public PaneBinder(Pane pane) {
        this.pane = pane;
    }

    public static PaneBinder bindPane(Pane pane) {
        return new PaneBinder(pane);
    }

    /**
     * Updates nodes for the wrapped {@link Pane} for each {@link ObservableMap} item.
     * Ensures that all children are kept in sync with the provided {@link ObservableMap}.
     * Call <code>withFilter(Function&lt;E, Boolean&gt; filter)</code> to filter the nodes
     * added to the provided pane. Only offers a one-way binding.
     *
     * @param map The map to bind.
     * @param <E> The type of the objects within the map.
     *
     * @return A <code>Pane</code> {@link PaneMapBinder} used to set up
     *          and enact the binding.
     */
    public <E> PaneMapBinder<E> toObservable(ObservableMap<String, E> map) {
        return new PaneMapBinder<>(pane, map);
    }
}
