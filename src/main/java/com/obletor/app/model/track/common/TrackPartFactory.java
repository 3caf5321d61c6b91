/*
 * Abstract entity factory for track parts. It passes project context, profile control and system
 * time to EntityFactory, and subclasses build a track part for a given track and part, which
 * Track.configureOwnerTrackPart requests when a part has none yet.
 */
package com.obletor.app.model.track.common;

import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.core.util.SystemTime;

public abstract class TrackPartFactory<TrackPartT extends TrackPart<TakeT>, TakeT extends Take>
    extends EntityFactory<TrackPartT> {

  public TrackPartFactory(ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
    super(projectContext, profileControl, systemTime);
  }

  abstract public TrackPartT createTrackPart(Track<TrackPartT, TakeT> track, Part part);

}
