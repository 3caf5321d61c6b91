/*
 * Removes the part named by a part-delete message from the message's project. The part is looked
 * up through the project's parts, first by owner id and then by part id. The deletion itself is
 * done by ProjectParts rather than by the owner's RemoteParts.
 */
package com.obletor.app.netcomm.msg.part;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

/**
 * Process a part delete message.
 */
public class PartDeleteMessage extends ProjectEntityDtoReceiveMessage<PartDto> {

	public PartDeleteMessage(
	        MessageConfig messageConfig,
            ProjectStore projectStore,
            CurrentProject currentProject,
			ProjectUpdateEvents projectUpdateEvents,
			JavaFxRunner javaFxRunner) {
	    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, PartDto.class);
	}

    @Override
    protected void processProjectMessage() {
        final PartDto partDto = getDto();
        // Kept in a variable because it is needed both to find the owner's parts and to perform
        // the delete.
        final ProjectParts projectParts = getEntityMessageProject().getProjectParts();
        final RemoteParts remoteParts = projectParts.getRemoteParts(partDto.getOwnerId());
        final RemotePart part = remoteParts.getPart(partDto.getId());

        // A part that is not found, for example after an earlier delete already removed it, is
        // skipped, so repeated deletes do nothing.
        if (part != null) {
            projectParts.deletePart(part);
        }

    }

	@Override
	public String getMessageType() {
		return ClientMessages.PART_DELETE.name();
	}

}
