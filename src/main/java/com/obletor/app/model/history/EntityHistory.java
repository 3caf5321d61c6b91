/*
 * Keeps one in-memory, append-only log of entity changes, guarded by this object's monitor. Each
 * capture wraps the DTO in an EntityChange, appends it and logs it. It then tells
 * ProjectUpdateEvents that the DTO's project was modified, which stamps the time and runs that
 * class's listeners. Readers fetch changes by index, by distance from the end, as a slice from an
 * index, or as the newest change for an entity id.
 */
package com.obletor.app.model.history;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.dto.project.ChangeDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EntityHistory {
    private final List<EntityChange> history = new LinkedList<>();
    private static final Logger LOG = LoggerFactory.getLogger(EntityHistory.class);
    private final AtomicInteger historyPosition = new AtomicInteger();
    private final ProjectUpdateEvents projectUpdateEvents;

    @Inject
    public EntityHistory(ProjectUpdateEvents projectUpdateEvents) {
        this.projectUpdateEvents = projectUpdateEvents;
    }

    public synchronized void captureHistory(ChangeDto capturedState, ChangeType changeType) {
        EntityChange change = new EntityChange(capturedState, changeType);
        history.add(change);
        ChangeDto changeDto = change.getDto();
        LOG.info("{} : {}", change.getChangeType(), changeDto);

        // This runs while the monitor is held, so project update listeners execute inside this
        // lock.
        projectUpdateEvents.projectOwnerComponentUpdated(changeDto.getProjectId());
    }

    public synchronized void captureCreateHistory(ChangeDto capturedState) {
        captureHistory(capturedState, ChangeType.CREATE);
    }

    public void captureDeleteHistory(ChangeDto capturedState) {
        captureHistory(capturedState, ChangeType.DELETE);
    }

    public synchronized EntityChange getChange(int changeNumber) {
        return this.history.get(changeNumber);
    }

    public synchronized EntityChange getPrior(int changesAgo) {
        // Counts back from the end: with five changes, getPrior(1) reads index 4, the newest one.
        return getChange(history.size() - changesAgo);
    }

    public synchronized List<EntityChange> getChanges() {
        // Returns a read-only view of the live list, so later captures appear in it.
        return Collections.unmodifiableList(history);
    }

    public synchronized List<EntityChange> getChanges(int fromThisVersion) {
        historyPosition.set(history.size());
        // The slice is copied, so later captures do not alter the result. With five changes,
        // fromThisVersion 3 returns changes 3 and 4, 5 returns an empty list, and 6 throws
        // IndexOutOfBoundsException.
        return Collections.unmodifiableList(new ArrayList<>(history.subList(fromThisVersion, history.size())));
    }

    public synchronized Optional<EntityChange> getLastChangeFor(String entityId) {
        // Search from the newest change backwards
        ListIterator<EntityChange> iterator = history.listIterator(history.size());
        while (iterator.hasPrevious()) {
            EntityChange change = iterator.previous();
            if (change.getDto().getId().equals(entityId)) {
                return Optional.of(change);
            }
        }
        return Optional.empty();
    }
}
