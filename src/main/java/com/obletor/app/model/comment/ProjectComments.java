/*
 * Merges the owner's comments and any number of remote members' comments into one observable map
 * of all comments and one observable map per target entity. It listens to each source's read-only
 * map and mirrors every add or remove there into the combined map and into the map for the
 * comment's target id. Remote sets are created by remote id through the injectory, and clearing a
 * set on removal empties its entries from the merged maps. Visiting walks the owner comments, then
 * each remote set.
 */
package com.obletor.app.model.comment;

import com.google.inject.Inject;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class ProjectComments implements ProjectComponent {
    private final OwnerComments ownerComments;
    private final RemoteCommentsInjectory remoteCommentsInjectory;
    /**
     * Remote comment sets, keyed by remote member id.
     */
    private final Map<String, RemoteComments> remoteComments = new ConcurrentHashMap<>();
    private final ObservableMap<String, ProjectComment> allCommentsMap =
            FXCollections.observableMap(new ConcurrentHashMap<>());
    /**
     * Per-entity maps are created on first lookup or first comment, keyed by target id, and are
     * never removed, so an entity keeps its empty map after its last comment goes.
     */
    private final Map<String, ObservableMap<String, ProjectComment>> entityCommentsMap = new ConcurrentHashMap<>();
    /**
     * Caches one read-only view per entity id, so repeated callers share the same view object.
     */
    private final Map<String, ObservableMap<String, ProjectComment>> unmodifiableEntityCommentsMap = new ConcurrentHashMap<>();

    @Inject
    public ProjectComments(OwnerComments ownerComments, RemoteCommentsInjectory remoteCommentsInjectory) {
        this.ownerComments = ownerComments;
        this.remoteCommentsInjectory = remoteCommentsInjectory;

        ownerComments.commentMap().addListener(this::handleCommentChange);
    }

    public OwnerComments getOwnerComments() {
        return ownerComments;
    }

    public RemoteComments getRemoteComments(String remoteId) {
        return remoteComments.get(remoteId);
    }

    public void addRemoteComments(String remoteId) {
        final RemoteComments memberComments =
                remoteCommentsInjectory.createRemoteComments(remoteId);
        // The new set starts empty, so attaching the listener before storing it catches every
        // comment the set will hold.
        memberComments.commentMap().addListener(this::handleCommentChange);
        remoteComments.put(remoteId, memberComments);
    }

    public void removeRemoteComments(String remoteId) {
        final RemoteComments remoteComments = this.remoteComments.remove(remoteId);
        // Clearing fires a removal for each comment, and handleCommentChange uses those removals
        // to drop the comments from the all-comments and per-entity maps.
        remoteComments.clearComments();
    }

    public ObservableMap<String, ProjectComment> allCommentsMap() {
        return allCommentsMap;
    }

    /**
     * Creates the entity's internal map if it is absent, so a caller can watch an entity before
     * any comment targets it. For example, an id with no comments yields an empty live view that
     * fills when a comment for it arrives.
     */
    public ObservableMap<String, ProjectComment> getEntityCommentsMap(String entityId) {
        return unmodifiableEntityCommentsMap.computeIfAbsent(entityId,
                k -> FXCollections.unmodifiableObservableMap(getInternalEntityCommentsMap(entityId)));
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        ownerComments.accept(visitor);

        for (final RemoteComments remoteComments : this.remoteComments.values()) {
            remoteComments.accept(visitor);
        }
    }

    private void handleCommentChange(MapChangeListener.Change<? extends String, ? extends ProjectComment> c) {
        // Removal runs before addition because a put that replaces an id reports both. Replacing
        // c1 first drops the old value from its old target's map, then adds the new value under c1
        // to its own target's map, which leaves one entry per map.
        if (c.wasRemoved()) {
            final ProjectComment comment = c.getValueRemoved();
            final String commentId = comment.getId();
            allCommentsMap.remove(commentId);

            final ObservableMap<String, ProjectComment> entityCommentsMap =
                    getInternalEntityCommentsMap(comment.getTargetId());
            entityCommentsMap.remove(commentId);
        }

        if (c.wasAdded()) {
            final ProjectComment comment = c.getValueAdded();
            final String commentId = comment.getId();
            allCommentsMap.put(commentId, comment);

            final ObservableMap<String, ProjectComment> entityCommentsMap =
                    getInternalEntityCommentsMap(comment.getTargetId());
            entityCommentsMap.put(commentId, comment);
        }
    }

    private ObservableMap<String, ProjectComment> getInternalEntityCommentsMap(String entityId) {
        ObservableMap<String, ProjectComment> commentObservableMap =
                entityCommentsMap.computeIfAbsent(entityId,
                        k -> FXCollections.observableHashMap());
        return commentObservableMap;
    }

}
