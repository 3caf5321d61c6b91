/*
 * Handles an incoming arrangement-deletion message. It reads the ArrangementDto from the base
 * class, finds the owner's remote arrangement collection in the message's project, and removes the
 * arrangement whose id the DTO carries.
 */
package com.obletor.app.netcomm.msg.arrangement;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ArrangementDeleteMessage extends ProjectEntityDtoReceiveMessage<ArrangementDto> {
  public ArrangementDeleteMessage(MessageConfig messageConfig, ProjectStore projectStore,
      CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
      JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, ArrangementDto.class);
  }

  @Override
  protected void processProjectMessage() {
    ArrangementDto arrangementDto = getDto();
    RemoteArrangements arrangements = getEntityMessageProject().getRemoteArrangements(arrangementDto.getOwnerId());

    // Only the id is used for removal, so any other fields in the DTO are ignored here; the owner
    // id above only chooses which collection to remove from.
    arrangements.removeArrangement(arrangementDto.getId());
  }

  @Override
  public String getMessageType() {
    return ClientMessages.ARRANGEMENT_DELETE.name();
  }
}
