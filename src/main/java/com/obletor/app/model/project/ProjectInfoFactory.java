/*
 * Creates ProjectInfo entities in one of two ways. A new info gets its name, owner and the current
 * system time, then a history listener, then a captured create entry in the EntityHistory. An info
 * built from a stored ProjectInfoDto has its state restored from that DTO.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class ProjectInfoFactory extends EntityFactory<ProjectInfo> {

    private final EntityHistory history;
    private final SystemTime systemTime;
    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public ProjectInfoFactory(EntityHistory history, ProjectContext projectContext,
                              ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.history = history;
        this.systemTime = systemTime;
    }

    /**
     * All fields are set before the create change is captured, so the recorded ChangeDto holds the
     * name, owner and timestamp.
     */
    public ProjectInfo createNewProjectInfo(String name, String ownerId) {
        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setName(name);
        projectInfo.setOwnerId(ownerId);
        projectInfo.setTimestamp(systemTime.currentTimeMillis());
        setupHistoryTracking(projectInfo);
        captureCreate(projectInfo);
        return projectInfo;
    }

    /**
     * A restored info keeps the DTO's id and gets no history listener and no create entry here.
     */
    public ProjectInfo createProjectInfo(ProjectInfoDto projectInfoDto) {
        ProjectInfo projectInfo = new ProjectInfo(projectInfoDto.getId());
        restore.apply(projectInfoDto, projectInfo);
        return projectInfo;
    }

    private void setupHistoryTracking(ProjectInfo projectInfo) {
        // The listener receives a function that captures this info's state with whichever capturer
        // it supplies.
        HistoryListener historyListener =
                new OwnerEntityHistoryListener(projectInfo, history, s -> s.capture(projectInfo));
        projectInfo.setupChangeTracking(historyListener);
    }

    private void captureCreate(ProjectInfo projectInfo) {
        ChangeDto dto = save.capture(projectInfo);
        history.captureCreateHistory(dto);
    }
}
