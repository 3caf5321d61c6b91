/*
 * Applies an incoming arrangement-step creation message to a project's remote arrangements.
 * processProjectMessage walks from the owner's arrangement collection to the arrangement named in
 * the DTO. It then either restores a new step from the DTO, or, when a step with that id is
 * already present, copies the DTO's state onto it through a ShareStateRestore.
 */
package com.obletor.app.netcomm.msg.arrangement;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ArrangementStepCreateMessage extends ProjectEntityDtoReceiveMessage<ArrangementStepDto> {
  /**
   * One restorer is created per message object and reused by every call to processProjectMessage.
   */
  private final ShareStateRestore restore;

  public ArrangementStepCreateMessage(MessageConfig messageConfig, ProjectStore projectStore,
      CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
      JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, ArrangementStepDto.class);
    this.restore = new ShareStateRestore();
  }

  @Override
  protected void processProjectMessage() {
    ArrangementStepDto stepDto = getDto();

    RemoteArrangements remoteArrangements = getEntityMessageProject().getRemoteArrangements(stepDto.getOwnerId());
    RemoteArrangement arrangement = remoteArrangements.getArrangement(stepDto.getArrangementId());
    RemoteArrangementStep step = arrangement.getStep(stepDto.getId());

    // A create message for a step id that already exists is applied as an update of that step
    // rather than adding a second step with the same id.
    if (step == null) {
      arrangement.restoreStep(stepDto);
    } else {
      restore.apply(stepDto, step);
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.ARRANGEMENT_STEP_CREATE.name();
  }
}
