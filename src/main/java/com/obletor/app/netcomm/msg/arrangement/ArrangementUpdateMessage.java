/*
 * Applies an incoming arrangement update to a project. It finds the owner's remote arrangement
 * collection, picks the arrangement whose id matches the DTO, and copies the DTO's state onto it
 * with a ShareStateRestore held for the life of this message object.
 */
package com.obletor.app.netcomm.msg.arrangement;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ArrangementUpdateMessage extends ProjectEntityDtoReceiveMessage<ArrangementDto> {
  private final ShareStateRestore restore;

  public ArrangementUpdateMessage(MessageConfig messageConfig, ProjectStore projectStore,
      CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
      JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, ArrangementDto.class);
    this.restore = new ShareStateRestore();
  }

  @Override
  protected void processProjectMessage() {
    ArrangementDto dto = getDto();

    RemoteArrangements arrangements = getEntityMessageProject().getRemoteArrangements(dto.getOwnerId());
    // Here the DTO's own id names the arrangement, whereas the step messages use getArrangementId
    // for the parent arrangement and getId for the step.
    RemoteArrangement arrangement = arrangements.getArrangement(dto.getId());

    restore.apply(dto, arrangement);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.ARRANGEMENT_UPDATE.name();
  }
}
