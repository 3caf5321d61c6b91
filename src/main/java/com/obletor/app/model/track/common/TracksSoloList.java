/*
 * Keeps a boolean binding over a shared observable list of tracks, true when at least one track is
 * soloed and not archived. Each added track's solo and archived properties become dependencies,
 * and removed tracks lose theirs. Toggling either property on a bound track invalidates the
 * result, and the next read rescans the list.
 */
package com.obletor.app.model.track.common;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/** Observable flag that is true while any non-archived track is soloed. */
class TracksSoloList extends BooleanBinding {

    private final ObservableList<Track<?,?>> allTracks;

    public TracksSoloList(ObservableList<Track<?,?>> allTracks) {
        this.allTracks = allTracks;
        this.allTracks.addListener((ListChangeListener.Change<? extends Track<?,?>> change) -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(t->bindProperties(t));
                }
                if (change.wasRemoved()) {
                    change.getRemoved().forEach(t->unbindProperties(t));
                }
            }
            // Invalidated once per change batch, after all sub-changes are handled, because adding
            // or removing tracks can alter the result without touching any bound property.
            invalidate();
        });
    }

    protected boolean computeValue() {
        for (Track<?,?> track : allTracks) {
            if (track.isSolo() && !track.isArchived()) {
                return true;
            }
        }
        return false;
    }

    private void unbindProperties(Track<?,?> track) {
        unbind(track.soloProperty());
        unbind(track.archivedProperty());
    }

    private void bindProperties(Track<?,?> track) {
        bind(track.soloProperty());
        bind(track.archivedProperty());
    }
}
