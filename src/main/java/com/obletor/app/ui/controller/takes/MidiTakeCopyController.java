/*
 * Specializes the take copy dialog for owner MIDI takes. To find the take's source part, it looks
 * up the MIDI track the take names in the current project's owner tracks, then the track part
 * within it, then that part's id in the project parts, and hands the take and part to the generic
 * setup. Copying builds a parts copier for the project that is current at that moment and copies
 * the take into the chosen part.
 */
package com.obletor.app.ui.controller.takes;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.PartsCopierFactory;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.ui.view.util.StageControl;

public class MidiTakeCopyController extends TakeCopyController<OwnerMidiTake> {
  private final PartsCopierFactory partsCopierFactory;
  private final CurrentProject currentProject;

  @Inject
  public MidiTakeCopyController(
      PartsCopierFactory partsCopierFactory,
      CurrentProject currentProject,
      StageControl stageControl) {
    super(currentProject, stageControl);
    this.partsCopierFactory = partsCopierFactory;
    this.currentProject = currentProject;
  }

  public void setTake(OwnerMidiTake sourceTake) {
    // This local shadows the field and holds the project itself, not its holder.
    var currentProject = this.currentProject.getCurrentProject();
    var ownerTracks = currentProject.getProjectTracks().getOwnerTracks();
    var sourceTrack = ownerTracks.getMidiTrack(sourceTake.getTrackId());
    var sourceTrackPart = sourceTrack.getTrackPart(sourceTake.getTrackPartId());
    var sourcePart = currentProject.getProjectParts().getPart(sourceTrackPart.getPartId());
    setTake(sourceTake, sourcePart);
  }

  @Override
  protected void copyTake(Part part, OwnerMidiTake take) {
    var currentProject = this.currentProject.getCurrentProject();
    // A fresh copier is built on each copy, so it always works on the project current at copy
    // time.
    var partsCopier = partsCopierFactory.createPartsCopier(currentProject);
    partsCopier.copyTakeToPart(take, part);
  }
}
