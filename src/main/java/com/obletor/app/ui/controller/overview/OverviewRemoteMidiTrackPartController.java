/*
 * Sets the MIDI track-part overview controller to remote tracks and takes, and passes the injected
 * layout up for the base class's width binding.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;

public class OverviewRemoteMidiTrackPartController
        extends OverviewMidiTrackPartController<RemoteMidiTrackPart, RemoteMidiTake> {
    @Inject
    public OverviewRemoteMidiTrackPartController(OverviewLayout overviewLayout) {
        super(overviewLayout);
    }
}
