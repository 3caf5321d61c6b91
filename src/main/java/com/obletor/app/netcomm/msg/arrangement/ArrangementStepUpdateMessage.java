/*
 * Applies an incoming arrangement-step update to a project's remote arrangements. It looks up the
 * owner's arrangement collection, then the arrangement, then the step, using the ids in the DTO.
 * It copies the DTO's state onto that step through a SaveStateRestore.
 */
package com.obletor.app.netcomm.msg.arrangement;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ArrangementStepUpdateMessage extends ProjectEntityDtoReceiveMessage<ArrangementStepDto> {
  /**
   * This handler uses SaveStateRestore, whereas the arrangement update and step create messages
   * use ShareStateRestore.
   */
  private final SaveStateRestore restore;

  public ArrangementStepUpdateMessage(MessageConfig messageConfig, ProjectStore projectStore,
      CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
      JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, ArrangementStepDto.class);
    this.restore = new SaveStateRestore();
  }

  @Override
  protected void processProjectMessage() {
    ArrangementStepDto updateDto = getDto();

    RemoteArrangements remoteArrangements = getEntityMessageProject().getRemoteArrangements(updateDto.getOwnerId());
    RemoteArrangement remoteArrangement = remoteArrangements.getArrangement(updateDto.getArrangementId());
    // The step must already exist; unlike the create message, nothing here creates it when getStep
    // finds no step with the DTO's id.
    RemoteArrangementStep remoteArrangementStep = remoteArrangement.getStep(updateDto.getId());

    restore.apply(updateDto, remoteArrangementStep);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.ARRANGEMENT_STEP_UPDATE.name();
  }
}
