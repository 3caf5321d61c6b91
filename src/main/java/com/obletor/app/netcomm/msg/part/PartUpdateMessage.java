/*
 * Applies a part-update message to a part already held for its owner in the message's project. The
 * part is found by owner id and then by part id. ShareStateRestore then copies the DTO's shared
 * state onto it, the same step the create handler uses when the created part already exists.
 */
package com.obletor.app.netcomm.msg.part;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

/**
 * Process a part update message.
 */
public class PartUpdateMessage extends ProjectEntityDtoReceiveMessage<PartDto> {

    private final ShareStateRestore restore;

	public PartUpdateMessage(
	        MessageConfig messageConfig,
            ProjectStore projectStore,
            CurrentProject currentProject,
            ProjectUpdateEvents projectUpdateEvents,
            JavaFxRunner javaFxRunner) {
	    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner, PartDto.class);

        this.restore = new ShareStateRestore();
	}

	@Override
	protected void processProjectMessage() {
        PartDto partDto = getDto();
        RemoteParts parts = getEntityMessageProject().getRemoteParts(partDto.getOwnerId());
		RemotePart part = parts.getPart(partDto.getId());
		// Unlike create, this adds no new part; the update relies on the part already being
		// present under that owner and id.
		restore.apply(partDto, part);
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.PART_UPDATE.name();
	}

}
