/*
 * Creates OwnerPart objects, either as new parts with a name and timing or rebuilt from a PartDto.
 * A new part is named and given its timing, which also computes its sample positions. It is then
 * initialized through the inherited initializeNewEntity, given a history listener, and recorded as
 * created in EntityHistory using the inherited save helper. A part rebuilt from a DTO keeps the
 * DTO's id and gets its state from the restore helper, with no history entry or listener.
 */
package com.obletor.app.model.part;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerPartFactory extends PartFactory<OwnerPart> {

    private final OwnerPartInjectory ownerPartInjectory;

    @Inject
    public OwnerPartFactory(OwnerPartInjectory injectory, EntityHistory entityHistory,
                            ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
        super(entityHistory, projectContext, profileControl, systemTime);
        this.ownerPartInjectory = injectory;
    }

    public OwnerPart createPart(String name, TimingDto timing) {
        OwnerPart part = ownerPartInjectory.createPart();
        part.setName(name);
        part.setTiming(timing);

        initializeNewEntity(part);
        // Here tracking is attached before the create snapshot is taken, the opposite order from
        // ProjectMemberFactory.
        setupTrackingHistory(part);
        captureCreateHistory(part);
        return part;
    }

    public OwnerPart createPart(PartDto dto) {
        OwnerPart part = ownerPartInjectory.createPart(dto.getId());
        restore.apply(dto, part);
        return part;
    }

    private void captureCreateHistory(OwnerPart part) {
        ChangeDto dto = save.capture(part);
        history.captureCreateHistory(dto);
    }

    private void setupTrackingHistory(OwnerPart part) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(part, history, s -> s.capture(part));
        part.setupChangeTracking(historyListener);
    }

}
