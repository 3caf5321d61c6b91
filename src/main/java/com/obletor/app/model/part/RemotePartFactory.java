/*
 * Builds RemotePart objects from PartDto data on top of the shared PartFactory base. createPart
 * first asks RemotePartInjectory for a bare part made from the DTO's id, then copies the rest of
 * the DTO onto it through the inherited restore function, so callers get a populated part in one
 * call.
 */
package com.obletor.app.model.part;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class RemotePartFactory extends PartFactory<RemotePart> {

    private final RemotePartInjectory remotePartInjectory;

    @Inject
    public RemotePartFactory(RemotePartInjectory remotePartInjectory,
                             EntityHistory entityHistory,
                             ProjectContext projectContext,
                             ProfileControl profileControl,
                             SystemTime systemTime) {
        super(entityHistory, projectContext, profileControl, systemTime);
        this.remotePartInjectory = remotePartInjectory;
    }

    public RemotePart createPart(PartDto partDto) {
        // Only the id is taken from the DTO at this step, so restorePart must run after it to fill
        // in everything else.
        RemotePart remotePart = remotePartInjectory.createPart(partDto.getId());
        restorePart(partDto, remotePart);
        return remotePart;
    }

    private void restorePart(PartDto dto, RemotePart part) {
        restore.apply(dto, part);
    }
}
