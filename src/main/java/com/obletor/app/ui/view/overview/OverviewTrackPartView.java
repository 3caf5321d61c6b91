/*
 * Base for overview track-part views that ties a loaded FXML resource to one track part and keeps
 * the view in step with two model changes. The constructor registers listeners for part timing and
 * the current take; each ignores the values it is given and hands the subclass hook,
 * resetTrackPartTiming or showPositions, to JavaFxRunner.runOnJfxThread. clearRemovedView undoes
 * this: it removes both listeners, clears the controller's bindings, then calls clearTake.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.model.util.PositionalEntity;
import com.obletor.app.ui.controller.overview.OverviewTrackPartController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.track.TrackPartView;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.value.ChangeListener;
import javafx.scene.layout.Pane;

public abstract class OverviewTrackPartView<ControllerT extends OverviewTrackPartController<TrackPartT, TakeT>,
        TrackPartT extends TrackPart<TakeT>, TakeT extends Take> extends TrackPartView {

    private final ViewResource<? extends Pane, ControllerT> viewResource;
    private final TrackPartT trackPart;
    /**
     * Held as fields so clearRemovedView can remove exactly the instances that were added; a new
     * lambda would not match.
     */
    private final ChangeListener<TimingDto> partTimingListener;
    private final ChangeListener<PositionalEntity<TakeT>> currentTakeListener;

    public OverviewTrackPartView(final ViewResource<? extends Pane, ControllerT> resource,
                                 final TrackPartT trackPart,
                                 final JavaFxRunner javaFxRunner) {
        super(resource);

        this.viewResource = resource;
        this.trackPart = trackPart;
        // Old and new values are ignored; the subclass hook re-reads whatever state it needs when
        // it runs.
        this.partTimingListener = (observable, oldValue, newValue) ->
                javaFxRunner.runOnJfxThread(this::resetTrackPartTiming);
        this.currentTakeListener = (observable, oldValue, newValue) ->
                javaFxRunner.runOnJfxThread(this::showPositions);

        // From here the track part holds references to this view until clearRemovedView removes
        // them.
        trackPart.addPartTimingViewListener(partTimingListener);
        trackPart.addCurrentTakeViewListener(currentTakeListener);
    }

    public Pane getRoot() {
        return viewResource.getRoot();
    }

    /**
     * Call when the view leaves the overview, or the track part keeps invoking its listeners.
     */
    public void clearRemovedView() {
        trackPart.removePartTimingViewListener(partTimingListener);
        trackPart.removeCurrentTakeViewListener(currentTakeListener);
        final ControllerT controller = viewResource.getController();
        controller.clearBindings();
        // Runs last, after bindings are cleared, so the subclass clears its take with the
        // controller already detached.
        clearTake();
    }

    @Override
    protected ControllerT getController() {
        return viewResource.getController();
    }

    public abstract void showPositions();

    public abstract void resetTrackPartTiming();

    public abstract void clearTake();
}
