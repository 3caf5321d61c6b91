/*
 * Applies a project-info update received from a peer. The parent class resolves which project the
 * message targets and supplies the decoded ProjectInfoDto. A SaveStateRestore then applies that
 * DTO onto the project's existing info object.
 */
package com.obletor.app.netcomm.msg.project;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ProjectUpdateMessage extends ProjectEntityDtoReceiveMessage<ProjectInfoDto> {

  /**
   * This single restorer is created with the message object and reused for every
   * processProjectMessage call it handles.
   */
  private final SaveStateRestore restore = new SaveStateRestore();

  public ProjectUpdateMessage(MessageConfig messageConfig,
                              ProjectStore projectStore,
                              CurrentProject currentProject,
                              ProjectUpdateEvents projectUpdateEvents,
                              JavaFxRunner fxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, fxRunner,
        ProjectInfoDto.class);
  }

  @Override
  protected void processProjectMessage() {

    AudioProject currentProject = getEntityMessageProject();
    ProjectInfoDto dto = getDto();

    // The DTO is applied onto the project info object the project already holds; no new info
    // object is built or set here.
    restore.apply(dto, currentProject.getProjectInfo());
  }

  @Override
  public String getMessageType() {
    return ClientMessages.PROJECT_UPDATE.name();
  }
}
