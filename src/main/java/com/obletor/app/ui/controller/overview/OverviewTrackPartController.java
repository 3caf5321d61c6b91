/*
 * Base controller for a track part in the overview. setTrackPart stores the part and binds a
 * preferred width equal to the part length times the layout's display ratio. The width is exposed
 * read-only, and clearBindings releases the binding. Subclasses fix the track-part and take types.
 */
package com.obletor.app.ui.controller.overview;

import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.controller.tracks.TrackPartController;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public abstract class OverviewTrackPartController<TrackPartT extends TrackPart<TakeT>,
        TakeT extends Take> extends TrackPartController {
    protected TrackPartT trackPart;
    private final OverviewLayout overviewLayout;
    /**
     * Writable only inside the class hierarchy. Outside callers get the read-only view, so only
     * setTrackPart and clearBindings change how the width is driven.
     */
    protected final DoubleProperty prefWidth = new SimpleDoubleProperty();

    public OverviewTrackPartController(OverviewLayout overviewLayout) {
        this.overviewLayout = overviewLayout;
    }

    public void setTrackPart(TrackPartT trackPart) {
        this.trackPart = trackPart;
        // Calling this again rebinds to the new part, because binding a property replaces its
        // previous binding. A length of 200 and a ratio of 0.25 give a width of 50.
        this.prefWidth.bind(Bindings.multiply(trackPart.lengthProperty(), overviewLayout.audioDisplayRatioProperty()));
    }

    public TrackPartT getTrackPart() {
        return trackPart;
    }

    public ReadOnlyDoubleProperty prefWidthProperty() {
        // Returns a read-only wrapper that follows prefWidth, so callers can bind to it but cannot
        // set it.
        return DoubleProperty.readOnlyDoubleProperty(prefWidth);
    }

    public void clearBindings() {
        // After unbinding, the width keeps its last value and no longer tracks the part length or
        // the zoom ratio.
        prefWidth.unbind();
    }
}
