/*
 * Lays out the project overview as a grid. It has a project header, a row of part header groups, a
 * column of track header groups, and a matrix of track-part groups with one cell for each pairing
 * of a parts collection with a tracks collection. The owner's collections come first and the
 * remote ones follow. setAudioProject must run after FXML loading, because initialize has already
 * set up the grid constraints and scroll bars. It registers the remote add and remove listeners
 * and then builds every section. Zoom actions go to the shared OverviewLayout, which the sizing
 * bindings in the child views depend on.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Parts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.overview.OverviewViewLoader;
import com.obletor.app.ui.view.track.CustomScrollBarConfiguration;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class OverviewProjectGridController {
    @FXML
    private GridPane projectGrid;
    @FXML
    private GridPane projectHeader;
    @FXML
    private ScrollPane partNamesScrollPane;
    @FXML
    private ScrollPane trackNamesScrollPane;
    @FXML
    private ScrollPane trackPartsScrollPane;
    @FXML
    private GridPane partHeaderGroups;
    @FXML
    private GridPane trackHeaderGroups;
    @FXML
    private GridPane trackPartGroups;
    @FXML
    private ScrollBar verticalScrollBar;
    @FXML
    private ScrollBar horizontalScrollBar;

    /**
     * Bound in the constructor to the layout's overview width and exposed through
     * getPrefWidthProperty, so callers can follow the overview width without reaching the layout.
     */
    private final DoubleProperty prefWidthProperty = new SimpleDoubleProperty();

    private AudioProject audioProject;
    private final OverviewViewLoader overviewViewLoader;
    private final OverviewLayout overviewLayout;
    private final CustomScrollBarConfiguration scrollBarConfig;

    @Inject
    public OverviewProjectGridController(OverviewViewLoader overviewViewLoader,
                                         OverviewLayout overviewLayout,
                                         CustomScrollBarConfiguration scrollBarConfig) {
        this.overviewViewLoader = overviewViewLoader;
        this.overviewLayout = overviewLayout;
        this.scrollBarConfig = scrollBarConfig;

        this.prefWidthProperty.bind(overviewLayout.overviewPrefWidthProperty());
    }

    @FXML
    public void initialize() {
        RowConstraints topRowConstraint = new RowConstraints();
        // The appended row constraint keeps the header row at least as tall as the part headers,
        // even when the layout's header height changes.
        topRowConstraint.minHeightProperty().bind(overviewLayout.partHeaderPrefHeightProperty());

        projectGrid.getRowConstraints().add(topRowConstraint);

        ColumnConstraints leftColumnConstraint = new ColumnConstraints();
        // The appended column constraint keeps the name column at least as wide as the track
        // headers.
        leftColumnConstraint.minWidthProperty().bind(overviewLayout.trackHeaderPrefWidthProperty());

        projectGrid.getColumnConstraints().add(leftColumnConstraint);

        // The vertical bar is tied to the track-part pane and the track-name pane, the two panes
        // that share the vertical axis, so track names stay level with their rows.
        scrollBarConfig.configureVerticalScrollBar(verticalScrollBar, trackPartsScrollPane, trackNamesScrollPane);
        // The horizontal bar is tied to the track-part pane and the part-name pane, so part
        // headers stay above their columns.
        scrollBarConfig.configureHorizontalScrollBar(horizontalScrollBar, trackPartsScrollPane, partNamesScrollPane);
    }

    @FXML
    public void increaseHorizontalZoom() {
        // Passes a step of 2.0 to the layout; the resulting ratio change reaches every width bound
        // to the display ratio.
        overviewLayout.increaseHorizontalZoom(2.0);
    }

    @FXML
    public void decreaseHorizontalZoom() {
        overviewLayout.decreaseHorizontalZoom(2.0);
    }

    public void setAudioProject(AudioProject audioProject) {
        this.audioProject = audioProject;

        // Listeners are registered before the first load so a remote change that arrives during
        // loading still triggers a rebuild.
        setupRemoteAddRemoveListeners();
        loadProjectHeader();
        loadTrackHeaders();
        loadPartHeaders();
        loadTrackPartGroups();
    }

    private void setupRemoteAddRemoveListeners() {
        // The track-part matrix is rebuilt along with the headers, since its column count depends
        // on how many parts collections exist.
        audioProject.getProjectParts().addRemotePartsViewListener(c -> {
            loadPartHeaders();
            loadTrackPartGroups();
        });
        // Same as for parts: the matrix rows depend on how many tracks collections exist.
        audioProject.getProjectTracks().addRemoteTracksViewListener(c -> {
            loadTrackHeaders();
            loadTrackPartGroups();
        });
    }

    private void loadProjectHeader() {
        // load project header
        ViewResource<BorderPane, OverviewProjectHeaderController> projectHeaderView
                = overviewViewLoader.loadOverviewProjectHeaderView(audioProject);

        projectHeader.add(projectHeaderView.getRoot(), 0, 0);
    }

    private void loadPartHeaders() {
        ProjectParts projectParts = audioProject.getProjectParts();
        OwnerParts ownerParts = projectParts.getOwnerParts();
        // Clearing first means a reload replaces every group, so each rebuild creates a new group
        // controller with its own listeners.
        partHeaderGroups.getChildren().clear();

        // load owner parts
        addPartHeaders(ownerParts);

        // load remote parts
        for (var remoteParts : projectParts.getAllRemoteParts()) {
            addPartHeaders(remoteParts);
        }
    }

    private void loadTrackHeaders() {
        ProjectTracks projectTracks = audioProject.getProjectTracks();
        Tracks<?, ?> ownerTracks = projectTracks.getOwnerTracks();
        trackHeaderGroups.getChildren().clear();

        // load owner tracks
        addTrackHeaders(ownerTracks);

        // load remote tracks
        for (var remoteTracks : projectTracks.getAllRemoteTracks()) {
            addTrackHeaders(remoteTracks);
        }
    }

    private void addPartHeaders(Parts<?> remoteParts) {
        ViewResource<GridPane, OverviewPartHeadersGroupController> remotePartHeaders
                = overviewViewLoader.loadOverviewPartHeadersGroupView(remoteParts);
        // Each group goes in the next column the grid reports, so the owner's group ends up
        // leftmost and the remote groups follow in order.
        partHeaderGroups.add(remotePartHeaders.getRoot(), partHeaderGroups.getColumnCount(), 0);
    }

    private void addTrackHeaders(Tracks<?, ?> tracks) {
        ViewResource<GridPane, OverviewTrackHeadersGroupController> ownerTrackHeaders
                = overviewViewLoader.loadOverviewTrackHeadersGroupView(tracks);
        // Groups stack downward in the next row the grid reports, with the owner's tracks on top.
        trackHeaderGroups.add(ownerTrackHeaders.getRoot(), 0, trackHeaderGroups.getRowCount());
    }

    /**
     * Fills a matrix with columns in the same order as the part header groups and rows in the same
     * order as the track header groups. One parts collection plus one remote gives two columns;
     * one tracks collection plus two remote gives three rows; together they make six cells.
     */
    private void loadTrackPartGroups() {
        ProjectParts projectParts = audioProject.getProjectParts();
        ProjectTracks projectTracks = audioProject.getProjectTracks();

        List<Parts<?>> allUserParts = new ArrayList<>();
        allUserParts.add(projectParts.getOwnerParts());
        allUserParts.addAll(projectParts.getAllRemoteParts());

        List<Tracks<?, ?>> allUserTracks = new ArrayList<>();
        allUserTracks.add(projectTracks.getOwnerTracks());
        allUserTracks.addAll(projectTracks.getAllRemoteTracks());

        int rowIndex = 0;
        int columnIndex = 0;
        trackPartGroups.getChildren().clear();
        for (Parts<?> parts : allUserParts) {
            for (Tracks<?, ?> tracks : allUserTracks) {
                addTrackParts(parts, tracks, rowIndex, columnIndex);
                rowIndex++;
            }
            // The row resets for each new parts column so every column starts at row 0.
            rowIndex = 0;
            columnIndex++;
        }
    }

    private void addTrackParts(Parts<?> parts, Tracks<?, ?> tracks, int rowIndex, int columnIndex) {
        ViewResource<GridPane, OverviewTrackPartGroupController> trackPartGroup
                = overviewViewLoader.loadOverviewTrackPartGroupView(tracks, parts);
        trackPartGroups.add(trackPartGroup.getRoot(), columnIndex, rowIndex);
    }

    public DoubleProperty getPrefWidthProperty() {
        return prefWidthProperty;
    }
}
