/*
 * Loads the pieces of the overview screen from FXML and gives each controller its model. The
 * header and grid loaders load an FXML file through BaseViewLoader.loadFxmlView, pass the project,
 * parts, tracks or a single track or part to the controller, and return the ViewResource. The
 * track-part loaders do more: they wrap the resource in a typed view through
 * OverviewViewInjectory, register that view in AllTrackViews under its track id and part id, and
 * only then hand the controller its track part. The loader keeps no state of its own beyond these
 * two collaborators.
 */
package com.obletor.app.ui.view.overview;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.Parts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.controller.overview.OverviewOwnerAudioTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewOwnerMidiTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewPartHeaderController;
import com.obletor.app.ui.controller.overview.OverviewPartHeadersGroupController;
import com.obletor.app.ui.controller.overview.OverviewProjectGridController;
import com.obletor.app.ui.controller.overview.OverviewProjectHeaderController;
import com.obletor.app.ui.controller.overview.OverviewRemoteAudioTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewRemoteMidiTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewTrackHeaderController;
import com.obletor.app.ui.controller.overview.OverviewTrackHeadersGroupController;
import com.obletor.app.ui.controller.overview.OverviewTrackPartGroupController;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.loader.BaseViewLoader;
import com.obletor.app.ui.view.loader.ResourceLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

@Singleton
public class OverviewViewLoader extends BaseViewLoader {

    /**
     * Registry that each track-part loader adds its new view to, keyed by track id and part id.
     */
    private final AllTrackViews allTrackViews;
    private final OverviewViewInjectory overviewViewInjectory;

    @Inject
    public OverviewViewLoader(AllTrackViews allTrackViews,
                              OverviewViewInjectory overviewViewInjectory,
                              ResourceLoader resourceLoader,
                              WindowsService windowService) {
        super(resourceLoader, windowService);
        this.allTrackViews = allTrackViews;
        this.overviewViewInjectory = overviewViewInjectory;
    }

    /**
     * The controller gets its project only after the FXML is loaded and the controller built, so
     * it sees the project from setAudioProject onwards.
     */
    public ViewResource<BorderPane, OverviewProjectGridController> loadOverviewProjectGridView(final AudioProject audioProject) {
        final ViewResource<BorderPane, OverviewProjectGridController> viewResource =
                loadFxmlView("/fxml/overview/OverviewProjectGrid.fxml");

        final OverviewProjectGridController controller = viewResource.getController();
        controller.setAudioProject(audioProject);

        return viewResource;

    }

    /**
     * The wildcard lets any Parts collection through; the controller receives it as is.
     */
    public ViewResource<GridPane, OverviewPartHeadersGroupController> loadOverviewPartHeadersGroupView(final Parts<?> parts) {
        final ViewResource<GridPane, OverviewPartHeadersGroupController> viewResource =
                loadFxmlView("/fxml/overview/OverviewPartHeadersGroup.fxml");

        final OverviewPartHeadersGroupController controller = viewResource.getController();
        controller.setParts(parts);

        return viewResource;
    }

    /**
     * Same pattern for track headers: load the group layout, then pass the whole Tracks collection
     * to its controller.
     */
    public ViewResource<GridPane, OverviewTrackHeadersGroupController> loadOverviewTrackHeadersGroupView(final Tracks<?, ?> tracks) {
        final ViewResource<GridPane, OverviewTrackHeadersGroupController> viewResource =
                loadFxmlView("/fxml/overview/OverviewTrackHeadersGroup.fxml");

        final OverviewTrackHeadersGroupController controller = viewResource.getController();
        controller.setTracks(tracks);

        return viewResource;
    }

    /**
     * The track-part grid needs both tracks and parts, and they are handed over together in one
     * call.
     */
    public ViewResource<GridPane, OverviewTrackPartGroupController> loadOverviewTrackPartGroupView(final Tracks<?, ?> tracks,
                                                                                                  final Parts<?> parts) {
        final ViewResource<GridPane, OverviewTrackPartGroupController> viewResource =
                loadFxmlView("/fxml/overview/OverviewTrackPartGroup.fxml");

        final OverviewTrackPartGroupController controller = viewResource.getController();
        controller.setTracksAndParts(tracks, parts);

        return viewResource;
    }

    /**
     * Loads the project header, which gets the same AudioProject object as the grid.
     */
    public ViewResource<BorderPane, OverviewProjectHeaderController> loadOverviewProjectHeaderView(final AudioProject audioProject) {
        final ViewResource<BorderPane, OverviewProjectHeaderController> viewResource =
                loadFxmlView("/fxml/overview/OverviewProjectHeader.fxml");
        final OverviewProjectHeaderController controller = viewResource.getController();
        controller.setAudioProject(audioProject);

        return viewResource;
    }

    public ViewResource<BorderPane, OverviewTrackHeaderController> loadOverviewTrackView(final Track<?, ?> track) {
        final ViewResource<BorderPane, OverviewTrackHeaderController> viewResource = loadFxmlView("/fxml/overview/OverviewTrack.fxml");

        Pane root = viewResource.getRoot();
        // The root node takes the track's id, so this node can be matched to its track, for
        // example by a scene lookup or a CSS id selector.
        root.setId(track.getId());

        final OverviewTrackHeaderController trackController = viewResource.getController();
        trackController.setTrack(track);

        return viewResource;
    }

    public ViewResource<BorderPane, OverviewPartHeaderController> loadOverviewPartView(final Part part) {
        final ViewResource<BorderPane, OverviewPartHeaderController> viewResource = loadFxmlView("/fxml/overview/OverviewPart.fxml");

        Pane root = viewResource.getRoot();
        // As with tracks, the part's id becomes the root node's id.
        root.setId(part.getId());

        final OverviewPartHeaderController controller = viewResource.getController();
        controller.setPart(part);

        return viewResource;
    }

    /**
     * Overloaded with the remote audio loader; the declared type of trackPart selects the FXML
     * file and the view class.
     */
    public OverviewOwnerAudioTrackPartView loadAudioTrackPartView(final OwnerAudioTrackPart trackPart) {
        final ViewResource<AudioAnimationPane, OverviewOwnerAudioTrackPartController> viewResource =
                loadFxmlView("/fxml/overview/OverviewOwnerAudioTrackPart.fxml");

        // The view constructor has already registered its timing and current-take listeners on
        // trackPart, so model changes can reach the view from this point, before setTrackPart
        // below.
        final OverviewOwnerAudioTrackPartView trackPartView = overviewViewInjectory.createOverviewOwnerAudioTrackPartView(viewResource, trackPart);

        // Registers under the part's track id and part id; what happens to an earlier view for the
        // same pair is up to AllTrackViews.
        allTrackViews.addOverviewTrackPartView(trackPart.getTrackId(), trackPart.getPartId(), trackPartView);

        // getController is protected in OverviewTrackPartView but reachable here through the
        // shared package, and its generic ControllerT gives the concrete controller type without a
        // cast.
        final OverviewOwnerAudioTrackPartController controller = trackPartView.getController();
        controller.setTrackPart(trackPart);

        return trackPartView;
    }

    /**
     * Same steps as the owner audio loader, with the remote FXML file and the remote view factory.
     */
    public OverviewRemoteAudioTrackPartView loadAudioTrackPartView(final RemoteAudioTrackPart trackPart) {
        final ViewResource<AudioAnimationPane, OverviewRemoteAudioTrackPartController> viewResource =
                loadFxmlView("/fxml/overview/OverviewRemoteAudioTrackPart.fxml");

        final OverviewRemoteAudioTrackPartView trackPartView = overviewViewInjectory.createOverviewRemoteAudioTrackPartView(viewResource, trackPart);

        allTrackViews.addOverviewTrackPartView(trackPart.getTrackId(), trackPart.getPartId(), trackPartView);

        final OverviewRemoteAudioTrackPartController controller = trackPartView.getController();
        controller.setTrackPart(trackPart);

        return trackPartView;
    }

    /**
     * MIDI loaders follow the same order: load FXML, build the view, register it, then set the
     * track part.
     */
    public OverviewOwnerMidiTrackPartView loadMidiTrackPartView(final OwnerMidiTrackPart trackPart) {
        final ViewResource<MidiAnimationPane, OverviewOwnerMidiTrackPartController> viewResource =
                loadFxmlView("/fxml/overview/OverviewOwnerMidiTrackPart.fxml");

        final OverviewOwnerMidiTrackPartView trackPartView = overviewViewInjectory.createOverviewOwnerMidiTrackPartView(viewResource, trackPart);

        allTrackViews.addOverviewTrackPartView(trackPart.getTrackId(), trackPart.getPartId(), trackPartView);

        final OverviewOwnerMidiTrackPartController controller = trackPartView.getController();
        controller.setTrackPart(trackPart);

        return trackPartView;
    }

    /**
     * Remote MIDI variant; the overload is chosen by the RemoteMidiTrackPart type.
     */
    public OverviewRemoteMidiTrackPartView loadMidiTrackPartView(final RemoteMidiTrackPart trackPart) {
        final ViewResource<MidiAnimationPane, OverviewRemoteMidiTrackPartController> viewResource =
                loadFxmlView("/fxml/overview/OverviewRemoteMidiTrackPart.fxml");

        final OverviewRemoteMidiTrackPartView trackPartView = overviewViewInjectory.createOverviewRemoteMidiTrackPartView(viewResource, trackPart);

        allTrackViews.addOverviewTrackPartView(trackPart.getTrackId(), trackPart.getPartId(), trackPartView);

        final OverviewRemoteMidiTrackPartController controller = trackPartView.getController();
        // The controller gets its track part last, after the view is built and registered.
        controller.setTrackPart(trackPart);

        return trackPartView;
    }
}
