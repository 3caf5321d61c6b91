/*
 * Handles a peer's request to start a project sync. The parent class decodes a
 * ProjectPeerSyncRequestDto, the requestor id is checked, and the request goes to the shared
 * ProjectSyncProcessor.
 */
package com.obletor.app.netcomm.msg.project;

import com.obletor.app.netcomm.msg.common.ProjectDtoReceiveMessage;
import com.obletor.app.sync.ProjectSyncProcessor;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.netcomm.ProjectPeerSyncRequestDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ProjectSyncStartRequestMessage extends ProjectDtoReceiveMessage<ProjectPeerSyncRequestDto> {

  private final ProjectSyncProcessor projectSyncProcessor;

  public ProjectSyncStartRequestMessage(MessageConfig messageConfig,
                                        ProjectSyncProcessor projectSyncProcessor,
                                        JavaFxRunner javaFxRunner) {
    super(messageConfig, javaFxRunner, ProjectPeerSyncRequestDto.class);
    this.projectSyncProcessor = projectSyncProcessor;
  }

  @Override
  public String getMessageType() {
    return ClientMessages.PROJECT_SYNC_START_REQUEST.name();
  }

  public void process() {
    ProjectPeerSyncRequestDto request = getDto();
    // The id check runs first, so the start-request handling in the processor only begins once
    // validateUserId has returned for this requestor.
    validateUserId(request.getRequestorId());
    projectSyncProcessor.processSyncStartRequest(request);
  }
}
