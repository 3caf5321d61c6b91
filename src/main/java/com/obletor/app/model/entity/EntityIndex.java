/*
 * Keeps entities in a concurrent map keyed by their own id, so a later add with the same id
 * replaces the earlier entity. A lookup of an absent id logs an error and throws LookupException
 * instead of returning null.
 */
package com.obletor.app.model.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This container simply wraps an index, implementing it as a map, where keys are arbitrary string IDs.
 */
public class EntityIndex<T extends Entity> {
    private final Map<String, T> index = new ConcurrentHashMap<>();

    private static final String NOT_FOUND_MSG = "Entity with id '%s' not found.";
    private static final Logger LOG = LoggerFactory.getLogger(EntityIndex.class);

    public void add(T entity) {
        // ConcurrentHashMap rejects null keys, so adding an entity whose id is null throws
        // NullPointerException.
        index.put(entity.getId(), entity);
    }

    public T get(String id) {
        T entity = index.get(id);
        if (entity == null) {
            String message = String.format(NOT_FOUND_MSG, id);
            LOG.error(message);
            throw new LookupException(message);
        }

        return entity;
    }

    public List<T> getAll() {
        // This is a snapshot copy: later adds or clears do not show in the returned list, and its
        // order is unspecified.
        List<T> values = new ArrayList<>(index.values());
        return Collections.unmodifiableList(values);
    }

    public void clear() {
        index.clear();
    }
}
