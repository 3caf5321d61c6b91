/*
 * Immutable snapshot of up to three part locations, built through PlayPositionsBuilder.
 */
package com.obletor.app.audio.sequencer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calculated play locations of the current part.
 * 
 * Use the builder to set the current part, and optionally the next and
 * previous parts.
 */
public class PlayLocations implements Iterable<PartLocation> {
    /**
     * Each slot is empty when the builder left it unset.
     */
    private final Optional<PartLocation> currentPart;
    private final Optional<PartLocation> nextPart;
    private final Optional<PartLocation> previousPart;
    private final List<PartLocation> partLocations;

    /**
     * Iteration order is previous, next, current, skipping absent slots. The copy into a
     * CopyOnWriteArrayList means iterators work on a snapshot, and the list is not changed after
     * construction.
     */
    private PlayLocations(PlayPositionsBuilder playPositionsBuilder) {
        this.currentPart = Optional.ofNullable(playPositionsBuilder.currentPart);
        this.nextPart = Optional.ofNullable(playPositionsBuilder.nextPart);
        this.previousPart = Optional.ofNullable(playPositionsBuilder.previousPart);

        List<PartLocation> locations = new ArrayList<>();
        previousPart.ifPresent(locations::add);
        nextPart.ifPresent(locations::add);
        currentPart.ifPresent(locations::add);
        this.partLocations = new CopyOnWriteArrayList<>(locations);
    }

    public Optional<PartLocation> getCurrentPart() {
        return currentPart;
    }

    public Optional<PartLocation> getNextPart() {
        return nextPart;
    }

    public Optional<PartLocation> getPreviousPart() {
        return previousPart;
    }

    /**
     * Yields only the present locations, so an empty snapshot yields nothing.
     */
    @Override
    public Iterator<PartLocation> iterator() {
        return partLocations.iterator();
    }

    public static PlayPositionsBuilder builder() {
        return new PlayPositionsBuilder();
    }

    /**
     * Setters return the builder for chaining. Calling one again replaces the earlier value, and a
     * slot that is never set becomes an empty Optional.
     */
    public static class PlayPositionsBuilder {
        private PartLocation currentPart;
        private PartLocation previousPart;
        private PartLocation nextPart;

        public PlayPositionsBuilder currentPart(PartLocation part) {
            this.currentPart = part;
            return this;
        }

        public PlayPositionsBuilder nextPart(PartLocation part) {
            this.nextPart = part;
            return this;
        }

        public PlayPositionsBuilder previousPart(PartLocation part) {
            this.previousPart = part;
            return this;
        }

        /**
         * Each call creates a new PlayLocations from the builder's current fields.
         */
        public PlayLocations build() {
            return new PlayLocations(this);
        }
    }
}
