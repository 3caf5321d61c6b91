package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;

/**
 * The controller for an owner's MIDI track part in the overview view.
 */
public class OverviewOwnerMidiTrackPartController
	extends OverviewMidiTrackPartController<OwnerMidiTrackPart, OwnerMidiTake> {

	/**
	 * Constructor.
	 *
	 * @param overviewLayout the overview layout service
	 */
	@Inject
	public OverviewOwnerMidiTrackPartController(OverviewLayout overviewLayout) {
		// Guice passes the shared OverviewLayout singleton, so this part uses the same zoom as all
		// the others.
		super(overviewLayout);
	}
}
