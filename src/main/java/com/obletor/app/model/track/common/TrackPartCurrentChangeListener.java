/*
 * Callback that receives a track part with its previous and new current take; Track relays it only
 * for the current part.
 */
package com.obletor.app.model.track.common;

import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;

public interface TrackPartCurrentChangeListener<TrackPartT extends TrackPart<TakeT>, TakeT extends Take> {
  void handleTrackPartCurrentTakeChange(TrackPartT trackPart, TakeT oldTake, TakeT newTake);
}
