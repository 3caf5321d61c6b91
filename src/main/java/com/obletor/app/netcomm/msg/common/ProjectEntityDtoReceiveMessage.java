/*
 * Base for received messages that change one entity of a project on behalf of the peer owning it.
 * The constructor resolves the target project from the DTO's project id, using the open project
 * when the ids match and otherwise loading it from the store. process then requires the entity's
 * owner id to equal the sending user's id. If it does, the subclass's processProjectMessage runs
 * on the JavaFX runner, followed in the same task by a remote-component-updated event for the
 * project; a mismatch is only logged.
 */
package com.obletor.app.netcomm.msg.common;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.netcomm.msg.MessageConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProjectEntityDtoReceiveMessage<T extends ProjectEntityDto> extends ProjectDtoReceiveMessage<T> {
    protected final ProjectStore projectStore;
    protected final CurrentProject currentProject;
    private final AudioProject audioProject;
    private final ProjectUpdateEvents projectUpdateEvents;
    private static final Logger LOG = LoggerFactory.getLogger(ProjectEntityDtoReceiveMessage.class);

    public ProjectEntityDtoReceiveMessage(final MessageConfig messageConfig,
                                          final ProjectStore projectStore,
                                          final CurrentProject currentProject,
                                          final ProjectUpdateEvents projectUpdateEvents,
                                          final JavaFxRunner javaFxRunner,
                                          final Class<T> type) {
        super(messageConfig, javaFxRunner, type);
        this.projectStore = projectStore;
        this.currentProject = currentProject;
        this.projectUpdateEvents = projectUpdateEvents;
        // Resolved during construction, so the project lookup or load happens before process and
        // even for messages that the owner check later rejects.
        this.audioProject = getAudioProjectForMessage();
    }

    public void process() {
        T entity = getDto();
        String entityOwnerId = entity.getOwnerId();
        LOG.info("Receiving {} for entityId={} name={} from={}",
                getMessageType(),
                entity.getId(), entity.getName(), entityOwnerId);
        String peerUserId = getUserId();
        // A peer may change only entities it owns; when the owner id differs from the sender's
        // user id, nothing is queued and only an error is logged.
        if (entityOwnerId.equals(peerUserId)) {
            runInJavaFx(() -> {
                processProjectMessage();
                // Fired in the same JavaFX task after the subclass change, so listeners of the
                // event run after the change has been applied.
                projectUpdateEvents.projectRemoteComponentUpdated(audioProject.getProjectId());
            });
        } else {
            LOG.error("Peer project update message failed because userId={} cannot update project entity with ownerId={}",
                    peerUserId, entityOwnerId);
        }
    }

    protected abstract void processProjectMessage();

    protected AudioProject getEntityMessageProject() {
        return audioProject;
    }

    private AudioProject getAudioProjectForMessage() {
        String projectId = getDto().getProjectId();
        // The open project instance is reused, so the change reaches the project currently in use
        // rather than a separately loaded copy.
        if (projectId.equals(currentProject.getCurrentProjectId())) {
            return currentProject.getCurrentProject();
        }
        AudioProject loadedProject = projectStore.loadProjectById(projectId);
        // Only a project freshly loaded from the store gets setupPostLoadListeners called; the
        // current project is returned without it.
        loadedProject.setupPostLoadListeners();
        return loadedProject;
    }
}
