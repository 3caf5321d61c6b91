/*
 * Builds one grid column of track headers for a single tracks collection, one row per track that
 * is not archived. setTracks stores the collection, listens to audio and MIDI track changes and to
 * each track's archived flag, then does the first load. Every change rebuilds the whole column
 * from the current tracks. Headers take their height from the layout's cell height and their width
 * from the track header width, so they line up with the track-part rows.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.overview.OverviewViewLoader;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class OverviewTrackHeadersGroupController {
    @FXML
    private GridPane root;

    private final OverviewViewLoader overviewViewLoader;
    private final OverviewLayout overviewLayout;
    private Tracks<?, ?> tracks;

    /**
     * One listener is shared by all tracks. Holding it in a field keeps it alive for the weak
     * wrappers on each track.
     */
    private final ChangeListener<Boolean> archivedListener
            = (observable, oldValue, newValue) -> loadTrackHeaders();

    @Inject
    public OverviewTrackHeadersGroupController(OverviewViewLoader overviewViewLoader,
                                               OverviewLayout overviewLayout) {
        this.overviewViewLoader = overviewViewLoader;
        this.overviewLayout = overviewLayout;
    }

    public void setTracks(Tracks<?, ?> tracks) {
        this.tracks = tracks;
        setupChangeListeners();
        loadTrackHeaders();
    }

    private void setupChangeListeners() {
        tracks.getAllTracks().forEach(this::setupTrackChangeListeners);

        // Audio and MIDI changes go through the same handler, so both kinds end up in one column.
        tracks.addAudioTracksViewListener(this::handleTrackChange);
        tracks.addMidiTracksViewListener(this::handleTrackChange);
    }

    /**
     * Newly added tracks are hooked to the archived listener before the rebuild. A removal only
     * triggers the rebuild, which drops the track because it is no longer in the collection.
     */
    private void handleTrackChange(MapChangeListener.Change<? extends String, ? extends Track<?, ?>> change) {
        if (change.wasAdded()) {
            Track<?, ?> addedTrack = change.getValueAdded();
            setupTrackChangeListeners(addedTrack);
        }
        loadTrackHeaders();
    }

    private void setupTrackChangeListeners(Track<?, ?> track) {
        track.archivedProperty().addListener(new WeakChangeListener<>(archivedListener));
    }

    private void loadTrackHeaders() {
        root.getChildren().clear();
        AtomicInteger rowPosition = new AtomicInteger(0);

        // Rows are counted only over the tracks that pass the filter, sorted by position.
        // Positions 5 and 2, plus an archived track at 3, give row 0 for position 2 and row 1 for
        // position 5.
        tracks.getAllTracks().stream()
                .filter(track -> !track.isArchived())
                .sorted((t1, t2) -> t1.getPosition() - t2.getPosition())
                .forEach(track -> addTrackHeading(track, rowPosition.getAndIncrement()));
    }

    private void addTrackHeading(Track<?, ?> track, int position) {
        ViewResource<BorderPane, OverviewTrackHeaderController> overviewTrackView
                = overviewViewLoader.loadOverviewTrackView(track);

        Pane trackHeader = overviewTrackView.getRoot();
        // Row height is the layout's cell height, which keeps each header level with its row of
        // track parts.
        trackHeader.prefHeightProperty().bind(overviewLayout.cellPrefHeightProperty());
        trackHeader.prefWidthProperty().bind(overviewLayout.trackHeaderPrefWidthProperty());
        trackHeader.setId(track.getId());

        root.add(trackHeader, 0, position);
    }
}
