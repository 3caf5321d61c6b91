package com.obletor.app.model.entity;

import com.obletor.app.model.history.HistoryListener;
import com.obletor.core.util.UniqueIdGenerator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Common base class for models, with an id, a name, a timestamp, a version and an archived flag.
 */
public abstract class Entity {
    private final String id;
    private final StringProperty name = new SimpleStringProperty();
    private long timestamp;
    /**
     * Atomic, so concurrent increments are not lost.
     */
    private final AtomicInteger version = new AtomicInteger();

    private final BooleanProperty archived = new SimpleBooleanProperty(false);

    /**
     * New entities get a freshly generated id; use the other constructor to restore an entity with
     * a known id.
     */
    public Entity() {
        this(UniqueIdGenerator.generateId());
    }

    public Entity(String id) {
        this.id = id;
        // The name starts empty rather than null, so getName returns null only after a caller sets
        // null.
        this.name.setValue("");
        // The timestamp starts at construction time; factories may overwrite it through
        // setTimestamp.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Registers the listener on the generic name and archived properties.
     */
    public void setupChangeTracking(HistoryListener historyListener) {
        // Only name and archived are watched here; timestamp and version changes never reach the
        // listener.
        name.addListener(historyListener);
        archived.addListener(historyListener);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return this.name.getValue();
    }

    public void setName(String name) {
        // The timestamp is set before the value, so a listener fired by the name change already
        // sees the new time.
        this.timestamp = System.currentTimeMillis();
        this.name.setValue(name);
    }

    public StringProperty nameProperty() {
        return this.name;
    }

    /**
     * The time of the last change.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The version of the entity.
     */
    public int getVersion() {
        return this.version.get();
    }

    /**
     * Increments the version.
     */
    public void incrementVersion() {
        this.version.incrementAndGet();
    }

    public void setVersion(int version) {
        this.version.set(version);
    }

    /**
     * @return if entity is logically deleted
     */
    public boolean isArchived() {
        return this.archived.get();
    }

    /**
     * Set to true when entity is logically deleted.
     */
    public void setArchived(boolean deleted) {
        this.archived.set(deleted);
    }

    public BooleanProperty archivedProperty() {
        return this.archived;
    }
}
