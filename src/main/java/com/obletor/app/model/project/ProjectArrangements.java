/*
 * Holds a project's arrangements: one OwnerArrangements for the local user and one
 * RemoteArrangements per project member, keyed by member id. A remote set is created through the
 * injectory when a member is added and dropped when the member is removed. Changes to that map
 * reach any registered map listeners. Visiting and streaming go through the owner set first, then
 * the remote sets in the order members were added.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.arrangement.RemoteArrangementsInjectory;
import com.obletor.core.util.ThreadSafeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class ProjectArrangements implements ProjectComponent {

    private final OwnerArrangements ownerArrangements;
    private final RemoteArrangementsInjectory remoteArrangementsFactory;
    /**
     * LinkedHashMap keeps insertion order, which sets the order of visits, lists and streams.
     * Wrapping it as an ObservableMap lets listeners see additions and removals.
     */
    private final ObservableMap<String, RemoteArrangements> remoteArrangements = FXCollections.observableMap(new LinkedHashMap<>());

    @Inject
    public ProjectArrangements(OwnerArrangements ownerArrangements,
                               RemoteArrangementsInjectory remoteArrangementsFactory) {
        this.ownerArrangements = ownerArrangements;
        this.remoteArrangementsFactory = remoteArrangementsFactory;
    }

    /**
     * Adding the same member id again creates a fresh RemoteArrangements that replaces the old one
     * in the map.
     */
    public void addRemoteArrangements(String projectMemberId) {
        RemoteArrangements oldRemoteArrangements = remoteArrangementsFactory.createRemoteArrangements(projectMemberId);
        remoteArrangements.put(projectMemberId, oldRemoteArrangements);
    }

    public void removeRemoteArrangements(String projectMemberId) {
        remoteArrangements.remove(projectMemberId);
    }

    public OwnerArrangements getOwnerArrangements() {
        return ownerArrangements;
    }

    /**
     * Returns null for a member id that has no entry.
     */
    public RemoteArrangements getRemoteArrangements(String projectMemberId) {
        return remoteArrangements.get(projectMemberId);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        ownerArrangements.accept(visitor);
        for (RemoteArrangements memberArrangements : remoteArrangements.values()) {
            memberArrangements.accept(visitor);
        }
    }

    public List<RemoteArrangements> getAllRemoteArrangements() {
        return ThreadSafeUtil.immutableList(remoteArrangements.values());
    }

    public void addListener(MapChangeListener<? super String, ? super RemoteArrangements> listener) {
        remoteArrangements.addListener(listener);
    }

    public Stream<Arrangement<?>> allArrangementsStream() {
        Stream<Arrangement<?>> arrangementStream = Stream.concat(
                ownerArrangements.getArrangementList().stream(),
                remoteArrangements.values().stream()
                        .flatMap(remoteArrangements -> remoteArrangements.getArrangementList().stream())
        );
        return arrangementStream;
    }

    /**
     * Searches owner arrangements before remote ones and returns the first arrangement with a
     * matching id. When none matches, orElseThrow raises NoSuchElementException.
     */
    public Arrangement<?> getArrangement(String id) {
        return allArrangementsStream()
                .filter(arrangement -> arrangement.getId().equals(id))
                .findFirst()
                .orElseThrow();
    }
}
