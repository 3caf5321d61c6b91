/*
 * Handles an incoming arrangement-creation message for a project. The base class supplies the
 * decoded ArrangementDto and the target AudioProject, and processProjectMessage adds that DTO to
 * the remote arrangement collection belonging to the DTO's owner.
 */
package com.obletor.app.netcomm.msg.arrangement;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ArrangementCreateMessage extends ProjectEntityDtoReceiveMessage<ArrangementDto> {
  public ArrangementCreateMessage(MessageConfig messageConfig, ProjectStore projectStore,
      CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
      JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, ArrangementDto.class);
  }

  @Override
  protected void processProjectMessage() {
    AudioProject audioProject = getEntityMessageProject();

    ArrangementDto arrangementDto = getDto();
    // Remote arrangements are grouped per owner, so the owner id carried in the DTO picks which
    // collection receives the new arrangement; the arrangement's own id plays no part in this
    // lookup.
    RemoteArrangements arrangements = audioProject.getRemoteArrangements(arrangementDto.getOwnerId());

    arrangements.addArrangement(arrangementDto);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.ARRANGEMENT_CREATE.name();
  }
}
