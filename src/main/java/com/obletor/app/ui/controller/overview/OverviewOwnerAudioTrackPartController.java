package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;

/**
 * The controller for an owner's audio track part in the overview view.
 */
public class OverviewOwnerAudioTrackPartController
	extends OverviewAudioTrackPartController<OwnerAudioTrackPart, OwnerAudioTake> {

	/**
	 * Constructor.
	 *
	 * @param overviewLayout the layout service
	 */
	@Inject
	public OverviewOwnerAudioTrackPartController(OverviewLayout overviewLayout) {
		// Guice passes the shared OverviewLayout singleton, so this part uses the same zoom as all
		// the others.
		super(overviewLayout);
	}
}
