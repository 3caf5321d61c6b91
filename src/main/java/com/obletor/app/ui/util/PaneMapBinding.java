/*
 * Keeps a Pane's children in step with an ObservableMap. Each entry that passes the filter becomes
 * a Node built by loadView and tagged with the map key as its id. Map changes arrive through the
 * listener and are applied key by key, and applyFilter rebuilds the children from scratch.
 */
package com.obletor.app.ui.util;

import java.util.Map;
import java.util.function.Function;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Continuously updates the wrapped {@link Pane} with elements loaded from an
 * {@link ObservableMap} of objects.
 */
public class PaneMapBinding<P extends Pane, E> {
    private final P pane;
    private final Function<E, Node> loadView;
    private final MapChangeListener<String, E> listener = change -> handleChange(change);
    private final Function<E, Boolean> filter;
    private final ObservableMap<String, E> map;

    public PaneMapBinding(P pane, ObservableMap<String, E> map, Function<E, Node> loadView,
                          Function<E, Boolean> filter) {
        this.pane = pane;
        this.loadView = loadView;
        this.filter = filter;
        this.map = map;

        // Listening starts before the initial fill walks the current entries, so later puts and
        // removes are mirrored from here on.
        map.addListener(listener);
        addItems();
    }

    /**
     * Reapply the filter function on the <code>ObservableMap.values</code>
     * and add the filtered items to the wrapped <code>Pane</code>.
     */
    public void applyFilter() {
        // Clearing removes every child, including any added outside this binding, and each entry
        // that passes the filter gets a freshly loaded Node.
        pane.getChildren().clear();
        addItems();
    }

    private void handleChange(MapChangeListener.Change<? extends String, ? extends E> change) {
        // A put that replaces a value reports both removed and added, so the old node goes before
        // the new one is loaded under the same key.
        if (change.wasRemoved()) {
            removeItem(change.getKey());
        }

        if (change.wasAdded()) {
            addItem(change.getKey(), change.getValueAdded());
        }
    }

    private void removeItem(String key) {
        // Finds the node by id through a CSS id selector. lookup checks the pane itself and then
        // its descendants, returning the first match.
        Node node = pane.lookup("#" + key);
        pane.getChildren().remove(node);
    }

    private void addItem(String key, E item) {
        if (filter.apply(item)) {
            Node root = loadView.apply(item);

            root.setId(key);
            pane.getChildren().add(root);
        }
    }

    private void addItems() {
        for (Map.Entry<String, E> entry : map.entrySet()) {
            addItem(entry.getKey(), entry.getValue());
        }
    }
}
