/*
 * Sets the audio track-part overview controller to remote tracks and takes, and passes the
 * injected layout up so width binding works as it does in the base class.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;

public class OverviewRemoteAudioTrackPartController
        extends OverviewAudioTrackPartController<RemoteAudioTrackPart, RemoteAudioTake> {
    @Inject
    public OverviewRemoteAudioTrackPartController(OverviewLayout overviewLayout) {
        super(overviewLayout);
    }
}
