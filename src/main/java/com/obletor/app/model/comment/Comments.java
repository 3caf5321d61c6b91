/*
 * Holds comments keyed by id in one observable concurrent map and exposes it two ways: a read-only
 * map view and a list of its values built by ExtraCollections. Callers can read, remove and clear,
 * but only subclasses add entries, through put. Every change goes to the one backing map, so
 * listeners registered on it or on the read-only map view see it.
 */
package com.obletor.app.model.comment;

import com.obletor.app.ui.util.ExtraCollections;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

public class Comments<CommentT> {
    private final ObservableMap<String, CommentT> commentsMap =
            FXCollections.observableMap(new ConcurrentHashMap<>());
    /**
     * Read-only wrapper over commentsMap. Listeners added to it still receive the changes made to
     * the backing map.
     */
    private final ObservableMap<String, CommentT> unmodifiableCommentsMap =
            FXCollections.unmodifiableObservableMap(commentsMap);
    private final ObservableList<CommentT> commentsList =
            ExtraCollections.unmodifiableObservableMapValuesConcurrentList(commentsMap);


    public CommentT getComment(String commentId) {
        return commentsMap.get(commentId);
    }

    public void removeComment(String commentId) {
        commentsMap.remove(commentId);
    }

    public void clearComments() {
        commentsMap.clear();
    }

    /**
     * Returns the same view object on each call, so listeners attached here stay attached for the
     * life of this object.
     */
    public ObservableMap<String, CommentT> commentMap() {
        return unmodifiableCommentsMap;
    }

    public ObservableList<CommentT> comments() {
        return commentsList;
    }

    protected void put(String id, CommentT comment) {
        commentsMap.put(id, comment);
    }

    protected Collection<CommentT> values() {
        return commentsMap.values();
    }

    public void addProjectListener(MapChangeListener<String, CommentT> arrangementsListener) {
        // Removing first keeps the same listener from being registered twice
        commentsMap.removeListener(arrangementsListener);
        commentsMap.addListener(arrangementsListener);
    }
}
