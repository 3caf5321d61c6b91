/*
 * Handles the reply to a sync-start request. The parent class decodes a
 * ProjectPeerSyncResponseDto, the requestor id carried in that response is checked, and the
 * response goes to the shared ProjectSyncProcessor.
 */
package com.obletor.app.netcomm.msg.project;

import com.obletor.app.netcomm.msg.common.ProjectDtoReceiveMessage;
import com.obletor.app.sync.ProjectSyncProcessor;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.netcomm.ProjectPeerSyncResponseDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ProjectSyncStartResponseMessage extends ProjectDtoReceiveMessage<ProjectPeerSyncResponseDto> {

  private final ProjectSyncProcessor projectSyncProcessor;

  public ProjectSyncStartResponseMessage(MessageConfig messageConfig,
                                         ProjectSyncProcessor projectSyncProcessor,
                                         JavaFxRunner javaFxRunner) {
    super(messageConfig, javaFxRunner, ProjectPeerSyncResponseDto.class);
    this.projectSyncProcessor = projectSyncProcessor;
  }

  @Override
  public String getMessageType() {
    return ClientMessages.PROJECT_SYNC_START_RESPONSE.name();
  }

  public void process() {

    ProjectPeerSyncResponseDto response = getDto();
    // The reply is checked against the id of the original requestor, not a responder id, before
    // the processor gets it.
    validateUserId(response.getRequestorId());

    projectSyncProcessor.processSyncStartResponse(response);
  }
}
