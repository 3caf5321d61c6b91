/*
 * Creates owner MIDI track parts in two ways: new from a track and a part, or rebuilt from a saved
 * DTO. New parts get a combined name and both ids, pass through the base class's initialisation,
 * get a history listener, and are then recorded as a create entry. Rebuilt parts keep the DTO's id
 * and saved state, but this path adds no history listener and no create entry.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.TrackPartFactory;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerMidiTrackPartFactory extends TrackPartFactory<OwnerMidiTrackPart, OwnerMidiTake>
{
  private final OwnerMidiTrackPartInjectory injectory;
  private final EntityHistory history;

  // State capture utilities
  private final SaveStateCapture save = new SaveStateCapture();
  /**
   * Used only by the DTO overload, to apply the saved state to the newly built part.
   */
  private final SaveStateRestore restore = new SaveStateRestore();

  @Inject
  public OwnerMidiTrackPartFactory(OwnerMidiTrackPartInjectory trackPartInjectory,
      EntityHistory history, ProjectContext projectContext,
      ProfileControl profileControl, 
      SystemTime systemTime)
  {
    super(projectContext, profileControl, systemTime);
    this.injectory = trackPartInjectory;
    this.history = history;
  }

  @Override
  public OwnerMidiTrackPart createTrackPart(Track<OwnerMidiTrackPart, OwnerMidiTake> midiTrack, Part part) {
    OwnerMidiTrackPart trackPart = injectory.createOwnerMidiTrackPart();
    // For example, a track named "Drums" and a part named "Verse" give "Drums - Verse".
    String name = midiTrack.getName() + " - " + part.getName();
    trackPart.setName(name);
    trackPart.setTrackId(midiTrack.getId());
    trackPart.setPartId(part.getId());
    // Name and ids are set before initialisation. The create entry is captured last, so the stored
    // state includes everything set above.
    initializeNewEntity(trackPart);
    setupHistoryTracking(trackPart);
    captureCreateHistory(trackPart);
    return trackPart;
  }

  public OwnerMidiTrackPart createTrackPart(OwnerMidiTrackPartDto trackPartDto) {
    // Passing the DTO's id keeps the saved identity; restore then applies the rest of the DTO.
    OwnerMidiTrackPart trackPart = injectory.createOwnerMidiTrackPart(trackPartDto.getId());
    restore.apply(trackPartDto, trackPart);
    return trackPart;
  }

  private void setupHistoryTracking(OwnerMidiTrackPart trackPart) {
    // The lambda tells the listener how to snapshot this part, using the capture object the
    // listener passes in.
    HistoryListener historyListener = new OwnerEntityHistoryListener(
        trackPart, history, (s) -> s.capture(trackPart));
    trackPart.setupChangeTracking(historyListener);
  }

  private void captureCreateHistory(OwnerMidiTrackPart trackPart) {
    ChangeDto dto = save.capture(trackPart);
    history.captureCreateHistory(dto);
  }
}
