/*
 * Holds one optional sequenced part and tells listeners of every replacement, passing old and new
 * values; project listeners can be dropped together, while persistent listeners stay until removed
 * one at a time.
 */
package com.obletor.app.audio.sequencer;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class SequencedPartReference {

    private final AtomicReference<Optional<SequencedPart>> reference = new AtomicReference<>(Optional.empty());

    private final List<PartChangeListener> projectPartChangeListeners = new CopyOnWriteArrayList<>();

    // persistent part change listeners are kept when clearListeners removes the project listeners.
    private final List<PartChangeListener> persistentPartChangeListeners = new CopyOnWriteArrayList<>();

    public Optional<SequencedPart> get() {
        return reference.get();
    }

    public void set(SequencedPart sequencedPart) {
        // A null part is stored as an empty Optional.
        Optional<SequencedPart> newPart = Optional.ofNullable(sequencedPart);
        set(newPart);
    }

    public void set(Optional<SequencedPart> newPart) {
        // Listeners run even when the part is unchanged, e.g. clear() on an already empty
        // reference still notifies both lists with empty and empty.
        Optional<SequencedPart> oldPart = reference.get();
        reference.set(newPart);
        // Project listeners are notified before persistent ones; the copy-on-write lists let a
        // listener add or remove listeners during notification without failing.
        projectPartChangeListeners.forEach(listener -> listener.notifyPartChanged(oldPart, newPart));
        persistentPartChangeListeners.forEach(listener -> listener.notifyPartChanged(oldPart, newPart));
    }

    public void clear() {
        set(Optional.empty());
    }

    public void addPartChangeListener(PartChangeListener partChangeListener) {
        projectPartChangeListeners.add(partChangeListener);
    }

    public void removePartChangeListener(PartChangeListener partChangeListener) {
        // Removal covers both lists, so persistent listeners can be removed here too.
        projectPartChangeListeners.remove(partChangeListener);
        persistentPartChangeListeners.remove(partChangeListener);
    }
    
    // clear preserves persistent listeners, ensuring system listeners are maintained through project clear operations.
    public void clearListeners() {
        projectPartChangeListeners.clear();
    }
    
    public void addPersistentPartChangeListener(PartChangeListener partChangeListener) {
        persistentPartChangeListeners.add(partChangeListener);
    }
    
    @Override
    public String toString() {
        return reference.get()
            .map(SequencedPart::getName)
            .orElse("<empty>");
    }
}
