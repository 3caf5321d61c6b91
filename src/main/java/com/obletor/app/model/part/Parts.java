/*
 * Generic store of project parts keyed by id in an insertion-ordered observable map. Parts are
 * added, looked up and deleted by id, and map listeners follow every change. Project listeners are
 * registered once each, while view listeners are also kept in a list so clearViewListeners can
 * detach them together. Subclasses walk the parts with visitParts and read the protected map
 * directly.
 */
package com.obletor.app.model.part;

import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.core.util.ThreadSafeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public abstract class Parts<T extends ProjectPart> {

    protected final ObservableMap<String, T> parts;

    // Track listeners added by view for proper memory leak prevention
    private final List<MapChangeListener<String, T>> viewListeners = new CopyOnWriteArrayList<>();

    protected Parts() {
        parts = FXCollections.observableMap(new LinkedHashMap<>());
    }

    /**
     * Get all parts as an immutable list.
     */
    public List<T> getParts() {
        return ThreadSafeUtil.immutableList(parts.values());
    }

    public T getPart(String id) {
        return parts.get(id);
    }

    public void addPart(T part) {
        // Storing a part under an id that is already present replaces that part, and listeners see
        // both a removal and an addition.
        parts.put(part.getId(), part);
    }

    public void deletePart(String partId) {
        parts.remove(partId);
    }

    public void addProjectListener(MapChangeListener<String, T> listener) {
        parts.removeListener(listener); //Prevent duplicate registrations
        parts.addListener(listener);
    }

    public void removeListener(MapChangeListener<String, T> listener) {
        parts.removeListener(listener);
    }

    public void addViewListener(MapChangeListener<String, T> listener) {
        // The list still gains an entry on every call, even when the map registration itself is
        // deduplicated.
        viewListeners.add(listener);
        parts.removeListener(listener); // Prevent duplicates
        parts.addListener(listener);
    }

    public void removeViewListener(MapChangeListener<String, T> listener) {
        viewListeners.remove(listener);
        parts.removeListener(listener);
    }

    public void clearViewListeners() {
        viewListeners.stream().forEach(l -> parts.removeListener(l));
        viewListeners.clear();
    }

    protected void visitParts(ProjectVisitor visitor) {
        // Visits follow insertion order.
        for(T part : parts.values()) {
            part.accept(visitor);
        }
    }

}
