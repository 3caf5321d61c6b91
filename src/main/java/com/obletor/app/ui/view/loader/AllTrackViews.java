/*
 * Holds the loaded track views, keyed by track id, and the overview track part views, keyed by
 * track id plus part id. Both sit in maps that allow concurrent access. Registering an overview
 * part view under a taken key calls clearRemovedView on the view it replaces. clearViews empties
 * both maps without calling it.
 */
package com.obletor.app.ui.view.loader;

import com.google.inject.Singleton;
import com.obletor.app.ui.view.overview.OverviewTrackPartView;
import com.obletor.app.ui.view.track.TrackView;
import com.obletor.core.util.TwoStringKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class AllTrackViews {

    private final Map<String, TrackView<?,?,?>> trackViews;
    private final Map<TwoStringKey, OverviewTrackPartView<?,?,?>> overviewTrackPartViews;

    public AllTrackViews() {
        trackViews = new ConcurrentHashMap<>();
        overviewTrackPartViews = new ConcurrentHashMap<>();
    }

    public void addTrackView(String trackId, TrackView<?,?,?> view) {
        // A later call with the same track id replaces the earlier view and does not notify it.
        trackViews.put(trackId, view);
    }

    public TrackView<?,?,?>  getTrackView(String trackId) {
        // Returns null for a track id that was never added or was cleared.
        return trackViews.get(trackId);
    }

    public void clearViews() {
        trackViews.clear();
        overviewTrackPartViews.clear();
    }

    public void addOverviewTrackPartView(String trackId, String partId, OverviewTrackPartView<?,?,?> overviewTrackPartView) {
        TwoStringKey key = new TwoStringKey(trackId, partId);
        // put returns the view that was stored under this key before, or null for a new key, so
        // only a displaced view is cleared.
        OverviewTrackPartView<?,?,?> removedView = overviewTrackPartViews.put(key, overviewTrackPartView);
        if (removedView != null) {
            removedView.clearRemovedView();
        }
    }

    public OverviewTrackPartView<?,?,?> getOverviewTrackPartView(String trackId, String partId) {
        TwoStringKey key = new TwoStringKey(trackId, partId);
        return overviewTrackPartViews.get(key);
    }
}
