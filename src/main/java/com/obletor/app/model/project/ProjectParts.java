/*
 * Tracks every part in a project: the local user's OwnerParts and one RemoteParts per member,
 * keyed by member id in insertion order. Lookups and streams search the owner's parts first, then
 * each member's parts in the order members were added. Changes to the member map are observable.
 * Project listeners and view listeners both attach to that map, but view listeners are also
 * recorded so that clearViewListeners can detach them all at once.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.part.RemotePartsInjectory;
import com.obletor.core.util.ThreadSafeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

/**
 * Contains all the parts for this project. The user has an OwnerParts, while other
 * users have RemoteParts.
 */
public class ProjectParts implements ProjectComponent {

    private final OwnerParts ownerParts;
    private final RemotePartsInjectory remotePartsInjectory;
    private final ObservableMap<String, RemoteParts> allRemoteParts =
            FXCollections.observableMap(new LinkedHashMap<>());
    /**
     * Remembers view listeners so they can be detached together. Copy-on-write iteration runs over
     * a snapshot of the list.
     */
    private final List<MapChangeListener<String, RemoteParts>> remotePartsViewListeners =
            new CopyOnWriteArrayList<>();

    @Inject
    public ProjectParts(OwnerParts ownerParts, RemotePartsInjectory remotePartsInjectory) {
        this.ownerParts = ownerParts;
        this.remotePartsInjectory = remotePartsInjectory;
    }

    public OwnerParts getOwnerParts() {
        return ownerParts;
    }

    public RemoteParts getRemoteParts(String memberId) {
        return allRemoteParts.get(memberId);
    }

    public List<RemoteParts> getAllRemoteParts() {
        return ThreadSafeUtil.immutableList(allRemoteParts.values());
    }

    public Stream<Part> allPartsStream() {
        Stream<Part> partsStream = Stream.concat(
                ownerParts.getParts().stream(),
                allRemoteParts.values().stream()
                        .flatMap((remoteParts) ->  remoteParts.getParts().stream())
        );
        return partsStream;
    }

    /**
     * Creates a RemoteParts for the member and stores it, replacing any entry already held for
     * that id. Map listeners are notified of the change.
     */
    public RemoteParts addRemoteParts(String memberId) {
        RemoteParts remoteParts = remotePartsInjectory.createRemoteParts(memberId);
        allRemoteParts.put(memberId, remoteParts);
        return remoteParts;
    }

    public void removeRemoteParts(String memberId) {
        allRemoteParts.remove(memberId);
    }

    /**
     * Returns the owner's part if there is one, otherwise the first remote match. Returns null
     * when no collection holds the id.
     */
    public Part getPart(String partId) {
        Part part = ownerParts.getPart(partId);
        if (part == null) {
            for (RemoteParts remoteParts : allRemoteParts.values()) {
                part = remoteParts.getPart(partId);
                if (part != null) break;
            }
        }
        return part;
    }

    public Optional<Part> getPartOptionally(String partId) {
        return Optional.ofNullable(getPart(partId));
    }

    /**
     * Needs a RemoteParts registered under the part's owner id; otherwise getRemoteParts returns
     * null and the call fails.
     */
    public void deletePart(RemotePart remotePart) {
        RemoteParts parts = getRemoteParts(remotePart.getOwnerId());
        parts.deletePart(remotePart.getId());
    }

    public void deletePart(OwnerPart part) {
        ownerParts.deletePart(part.getId());
    }

    public void setOwnerPartProjectListener(MapChangeListener<String, OwnerPart> listener) {
        ownerParts.addProjectListener(listener);
    }

    /**
     * Removing before adding keeps a listener attached at most once, even when it is registered
     * repeatedly.
     */
    public void addRemotePartsProjectListener(MapChangeListener<String, RemoteParts> listener) {
        allRemoteParts.removeListener(listener);
        allRemoteParts.addListener(listener);
    }

    public void removeRemotePartsProjectListener(MapChangeListener<String, RemoteParts> listener) {
        allRemoteParts.removeListener(listener);
    }

    /**
     * The list keeps an entry for each call, so repeated adds leave duplicates there, but the map
     * still holds the listener only once.
     */
    public void addRemotePartsViewListener(MapChangeListener<String, RemoteParts> listener) {
        remotePartsViewListeners.add(listener);
        allRemoteParts.removeListener(listener);
        allRemoteParts.addListener(listener);
    }

    /**
     * Detaches every recorded view listener from the member map and forgets them. Project
     * listeners stay attached unless they were also added as view listeners.
     */
    public void clearViewListeners() {
        remotePartsViewListeners.forEach(allRemoteParts::removeListener);
        remotePartsViewListeners.clear();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // Owner parts are visited first, then each member's parts in insertion order, and the
        // ProjectParts node itself last.
        ownerParts.accept(visitor);
        for (RemoteParts remoteParts : allRemoteParts.values()) {
            remoteParts.accept(visitor);
        }
        visitor.visit(this); // project level visitor with ProjectParts
    }
}
