/*
 * Creates track parts of one type, either with no arguments or for a given id.
 */
package com.obletor.app.model.track.common;

import com.obletor.app.model.track.trackpart.TrackPart;

public interface TrackPartInjectory<TrackPartT extends TrackPart<?>> {

  public TrackPartT createTrackPart();

  public TrackPartT createTrackPart(String id);
}
