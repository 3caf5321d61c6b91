/*
 * Builds a grid of track-part views with one column per non-archived part and one row per
 * non-archived track, each ordered by position. A cell is filled only where that track has a
 * configured track part for that part. setTracksAndParts stores the model, registers listeners on
 * the part and track maps, their archived flags, each track's track-part map and the current track
 * parts' configured flags, then builds the grid. Every one of those changes calls
 * updateTrackParts, which clears the grid and recreates each view. setTracksAndParts has to run
 * after FXML injection, because building the grid writes into trackPartCells.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.Parts;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.view.overview.OverviewOwnerAudioTrackPartView;
import com.obletor.app.ui.view.overview.OverviewOwnerMidiTrackPartView;
import com.obletor.app.ui.view.overview.OverviewRemoteAudioTrackPartView;
import com.obletor.app.ui.view.overview.OverviewRemoteMidiTrackPartView;
import com.obletor.app.ui.view.overview.OverviewTrackPartView;
import com.obletor.app.ui.view.overview.OverviewViewLoader;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class OverviewTrackPartGroupController {
    @FXML private GridPane trackPartCells;
    private final DoubleProperty prefWidthProperty = new SimpleDoubleProperty();

    /**
     * Every track and part shares this one listener, wrapped in a WeakChangeListener when it is
     * registered. This strong field reference is what keeps it alive for as long as the controller
     * exists.
     */
    private final ChangeListener<Boolean> archivedListener = (ob, ov, nv) -> updateTrackParts();
    private final OverviewViewLoader overviewViewLoader;
    private final OverviewLayout overviewLayout;
    /**
     * Null until setTracksAndParts runs, so no listener or grid rebuild can work before that call.
     */
    private Tracks<?, ?> tracks;
    private Parts<?> parts;

    @Inject
    public OverviewTrackPartGroupController(
            OverviewViewLoader overviewViewLoader,
            OverviewLayout overviewLayout) {
        this.overviewViewLoader = overviewViewLoader;
        this.overviewLayout = overviewLayout;
    }

    public void setTracksAndParts(Tracks<?, ?> tracks, Parts<?> parts) {
        this.tracks = tracks;
        this.parts = parts;
        // Listeners are registered before the first build, so changes that arrive from then on
        // also trigger a rebuild.
        setupListeners();
        updateTrackParts();
    }

    private void setupListeners() {
        // Covers tracks and parts that exist now. Ones added later get their listeners in
        // handleTrackChange and handlePartChange.
        tracks.getAllTracks().forEach(this::setupTrackListeners);
        parts.getParts().forEach(this::setupPartListener);

        parts.addViewListener(this::handlePartChange);

        tracks.addAudioTracksViewListener(this::handleTrackChange);
        tracks.addMidiTracksViewListener(this::handleTrackChange);
    }

    private void handlePartChange(MapChangeListener.Change<? extends String, ? extends Part> change) {
        // Only additions get new listeners. A removal still triggers a rebuild, and the rebuild
        // drops the cells because the removed entry is no longer iterated.
        if (change.wasAdded())
            setupPartListener(change.getValueAdded());

        updateTrackParts();
    }

    private void handleTrackChange(MapChangeListener.Change<? extends String, ? extends Track<?, ?>> change) {
        if (change.wasAdded())
            setupTrackListeners(change.getValueAdded());

        updateTrackParts();
    }

    private void setupTrackListeners(Track<?, ?> track) {
        track.archivedProperty().addListener(new WeakChangeListener<>(archivedListener));
        track.addTrackPartsViewListener(this::handleTrackPartChange);
        // The configured-flag listener is attached only to track parts present at this moment.
        // Track parts added later reach handleTrackPartChange, which rebuilds but attaches
        // nothing.
        track.getTrackParts().forEach(trackPart ->
                trackPart.partConfigured().addListener(change -> updateTrackParts()));
    }

    private void handleTrackPartChange(MapChangeListener.Change<? extends String, ? extends TrackPart<?>> change) {
        updateTrackParts();
    }

    private void setupPartListener(Part part) {
        part.archivedProperty().addListener(new WeakChangeListener<>(archivedListener));
    }

    /**
     * Lambdas can capture only effectively final locals, so the column and row counters are
     * mutable AtomicIntegers.
     */
    private void updateTrackParts() {
        AtomicInteger column = new AtomicInteger(0);
        AtomicInteger row = new AtomicInteger(0);
        // Clearing first keeps repeated rebuilds from stacking duplicate nodes in the grid.
        trackPartCells.getChildren().clear();

        parts.getParts().stream()
                .filter(part -> !part.isArchived())
                .sorted(Comparator.comparingInt(Part::getPosition))
                .forEach(part -> {
                    tracks.getAllTracks().stream()
                            .filter(track -> !track.isArchived())
                            .sorted(Comparator.comparingInt(Track::getPosition))
                            .forEach(track -> {
                                track.getTrackPartByPartIdOptionally(part.getId()).ifPresent(trackPart -> {
                                    if (trackPart.isPartConfigured()) {
                                        addTrackPart(trackPart, row.get(), column.get());
                                    }
                                });
                                // The row advances for every non-archived track, whether or not a
                                // cell was added, so each track keeps the same row in every
                                // column. Example: tracks A and B, with only B configured for a
                                // part; B's view lands at row 1 and row 0 stays empty.
                                row.getAndIncrement();
                            });

                    // Rows restart at 0 for the next part's column.
                    row.set(0);
                    column.getAndIncrement();
                });
    }

    private void addTrackPart(TrackPart<?> trackPart, int row, int column) {
        // Dispatches on the concrete track-part type to the matching loader overload. A track part
        // of none of these four types adds no cell.
        if (trackPart instanceof OwnerAudioTrackPart) {
            OverviewOwnerAudioTrackPartView audioTrackPartView =
                    overviewViewLoader.loadAudioTrackPartView((OwnerAudioTrackPart) trackPart);

            addTrackPartViewToGrid(trackPart, audioTrackPartView, row, column);

        } else if (trackPart instanceof RemoteAudioTrackPart) {
            OverviewRemoteAudioTrackPartView audioTrackPartView =
                    overviewViewLoader.loadAudioTrackPartView((RemoteAudioTrackPart) trackPart);

            addTrackPartViewToGrid(trackPart, audioTrackPartView, row, column);

        } else if (trackPart instanceof OwnerMidiTrackPart) {
            OverviewOwnerMidiTrackPartView audioTrackPartView =
                    overviewViewLoader.loadMidiTrackPartView((OwnerMidiTrackPart) trackPart);

            addTrackPartViewToGrid(trackPart, audioTrackPartView, row, column);

        } else if (trackPart instanceof RemoteMidiTrackPart) {
            OverviewRemoteMidiTrackPartView audioTrackPartView =
                    overviewViewLoader.loadMidiTrackPartView((RemoteMidiTrackPart) trackPart);

            addTrackPartViewToGrid(trackPart, audioTrackPartView, row, column);
        }
    }

    private void addTrackPartViewToGrid(
            TrackPart<?> trackPart,
            OverviewTrackPartView<?, ?, ?> trackPartView,
            int row,
            int column) {
        Pane trackPartRoot = trackPartView.getRoot();
        // The node id is set to the track part's id, and its height follows the shared layout cell
        // height so cells in a row line up.
        trackPartRoot.setId(trackPart.getId());
        trackPartRoot.prefHeightProperty().bind(overviewLayout.cellPrefHeightProperty());
        // GridPane.add takes the column before the row.
        trackPartCells.add(trackPartRoot, column, row);
        trackPartView.showPositions();
    }

    public DoubleProperty prefWidthProperty() {
        return prefWidthProperty;
    }
}
