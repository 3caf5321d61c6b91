package com.obletor.app.ui.util;

import java.util.function.Function;

import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Builder class for {@link PaneMapBinding}.
 */
public class PaneMapBinder<E> {
    private final Pane pane;
    private final ObservableMap<String, E> map;
    /**
     * withViewLoader must be called before bind(), since the binding applies this loader to every
     * item that passes the filter.
     */
    private Function<E, Node> loadView;
    private Function<E, Boolean> filter;

    public PaneMapBinder(Pane pane, ObservableMap<String, E> map) {
        this.pane = pane;
        this.map = map;
    }

    /**
     * Sets the method used to load {@link Node} views for type E.
     */
    public PaneMapBinder<E> withViewLoader(Function<E, Node> loadView) {
        this.loadView = loadView;
        return this;
    }

    /**
     * Adds a filter to the <code>Pane</code> items.
     * (i.e. Only add items that pass the predicate provided by <code>filter</code>)
     *
     * <p>
     * Use {@link PaneMapBinding#applyFilter()} to apply the filter after it
     * has been changed.
     */
    public PaneMapBinder<E> withFilter(Function<E, Boolean> filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Sets up and enacts the binding and returns the {@link PaneMapBinding}
     * which can be used to apply any changes to the filter after initialization.
     */
    public PaneMapBinding<Pane, E> bind() {
        // Without a filter every item is accepted.
        if (filter == null) {
            filter = e -> true;
        }

        // The binding registers its listener and fills the pane in its constructor. Its filter is
        // fixed here; later withFilter calls only change this builder.
        return new PaneMapBinding<>(pane, map, loadView, filter);
    }
}
