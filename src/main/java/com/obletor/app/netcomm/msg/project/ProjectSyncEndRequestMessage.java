/*
 * Handles a peer's request to end a project sync. The parent class decodes the message into a
 * ProjectPeerSyncEndDto, using the DTO class given in the constructor. The requestor id is then
 * checked, and the request is passed to the shared ProjectSyncProcessor.
 */
package com.obletor.app.netcomm.msg.project;

import com.obletor.app.netcomm.msg.common.ProjectDtoReceiveMessage;
import com.obletor.app.sync.ProjectSyncProcessor;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.netcomm.ProjectPeerSyncEndDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ProjectSyncEndRequestMessage extends ProjectDtoReceiveMessage<ProjectPeerSyncEndDto> {

  private final ProjectSyncProcessor projectSyncProcessor;

  public ProjectSyncEndRequestMessage(MessageConfig messageConfig,
                                      ProjectSyncProcessor projectSyncProcessor,
                                      JavaFxRunner javaFxRunner) {
    super(messageConfig, javaFxRunner, ProjectPeerSyncEndDto.class);
    this.projectSyncProcessor = projectSyncProcessor;
  }

  @Override
  public String getMessageType() {
    return ClientMessages.PROJECT_SYNC_END_REQUEST.name();
  }

  public void process() {

    ProjectPeerSyncEndDto request = getDto();
    // The requestor id is checked before the processor is reached, so processSyncEndRequest only
    // runs once this check has returned.
    validateUserId(request.getRequestorId());

    projectSyncProcessor.processSyncEndRequest(request);
  }
}
