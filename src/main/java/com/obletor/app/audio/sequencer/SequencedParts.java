/*
 * Groups three part references for previous, current and next, which a mode sequencer updates as
 * it advances; only the current reference carries listeners, either per project or as system
 * listeners that survive clearCurrentPartChangeListeners.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Singleton;

import java.util.Optional;

/*
* Keeps track of previous, current and next parts while playing.
*/
@Singleton
public class SequencedParts {

    private final SequencedPartReference previousPart = new SequencedPartReference();

    private final SequencedPartReference currentPart = new SequencedPartReference();
    
    private final SequencedPartReference nextPart = new SequencedPartReference();

    public Optional<SequencedPart> getPreviousPartOptionally() {
        return previousPart.get();
    }

    public Optional<SequencedPart> getCurrentPartOptionally() {
        return currentPart.get();
    }

    public Optional<SequencedPart> getNextPartOptionally() {
        return nextPart.get();
    }

    public void setPreviousPart(Optional<SequencedPart> part) {
        previousPart.set(part);
    }

    public void setCurrentPart(Optional<SequencedPart> part) {
        currentPart.set(part);
    }
    
    public void setNextPart(Optional<SequencedPart> part) {
        nextPart.set(part);
    }

    /**
     * Returns null rather than an empty value when no current part is set.
     */
    public String getCurrentPartId() {
        return currentPart
        .get()
        .map(SequencedPart::getId)
        .orElse(null);
    }

    public void clear() {
        // The current part is cleared first, so its listeners run while previous and next still
        // hold their old parts.
        currentPart.clear();
        previousPart.clear();
        nextPart.clear();
    }

    public void addCurrentPartChangeListener(PartChangeListener listener) {
        currentPart.addPartChangeListener(listener);
    }

    public void removeCurrentPartChangeListener(PartChangeListener listener) {
        currentPart.removePartChangeListener(listener);
    }
    
    public void clearCurrentPartChangeListeners() {
        currentPart.clearListeners();
    }
    
    /**
     * System listeners go to the persistent list and are kept when project listeners are cleared.
     */
    public void addSystemCurrentPartChangeListener(PartChangeListener listener) {
        currentPart.addPersistentPartChangeListener(listener);
    }
    
    @Override
    public String toString() {
        // Each reference prints its part name or <empty>.
        return String.format("next=%s current=%s previous=%s", nextPart, currentPart, previousPart);
    }
}
