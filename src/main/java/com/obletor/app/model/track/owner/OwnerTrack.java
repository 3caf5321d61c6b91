/*
 * Common view of an owner's track: its name, its parts, and an archived flag available both as a
 * value and as a bindable JavaFX property.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;

import java.util.List;

import javafx.beans.property.BooleanProperty;

/**
 * TrackPartT is tied to TakeT, so the track's parts share its take type.
 */
public interface OwnerTrack<TrackPartT extends TrackPart<TakeT>, TakeT extends Take> {
	public boolean isArchived();

	public void setArchived(boolean archived);

	public BooleanProperty archivedProperty();

	public String getName();

	public List<TrackPartT> getTrackParts();
}
