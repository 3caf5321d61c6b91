/*
 * Collection of owner parts that creates them through OwnerPartFactory and records their deletion
 * in EntityHistory. The constructor registers its own map listener, so each removal from the parts
 * map becomes a snapshot from the injected SaveStateCapture that is passed to
 * captureDeleteHistory. New parts get a position from PositionedEntity.findNextPosition over the
 * current parts before they are stored. Parts restored from a DTO are stored as the factory
 * returns them.
 */
package com.obletor.app.model.part;

import com.google.inject.Inject;
import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.TimingDto;

import javafx.collections.MapChangeListener;

public class OwnerParts extends Parts<OwnerPart> implements ProjectComponent {

    private final OwnerPartFactory ownerPartFactory;
    private final EntityHistory entityHistory;
    private final SaveStateCapture saveStateCapture;

    @Inject
    public OwnerParts(OwnerPartFactory ownerPartFactory, EntityHistory entityHistory,
                      SaveStateCapture saveStateCapture) {
        this.ownerPartFactory = ownerPartFactory;
        this.entityHistory = entityHistory;
        this.saveStateCapture = saveStateCapture;
        addProjectListener(this::handlePartChange);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        visitParts(visitor);
    }

    public OwnerPart addPart(PartDto partDto) {
        OwnerPart part = ownerPartFactory.createPart(partDto);
        addPart(part);
        return part;
    }

    public OwnerPart createPart(String name, TimingDto timing) {
        OwnerPart part = ownerPartFactory.createPart(name, timing);
        // The position is set before addPart, so map listeners already see the final position.
        part.setPosition(PositionedEntity.findNextPosition(parts.values()));
        addPart(part);
        return part;
    }

    private void handlePartChange(MapChangeListener.Change<? extends String, ? extends OwnerPart> change) {
        // Replacing a part under an existing id also counts as a removal, so it records a delete
        // entry for the replaced part.
        if(change.wasRemoved()) {
            OwnerPart ownerPart = change.getValueRemoved();
            PartDto capturedState = saveStateCapture.capture(ownerPart);
            entityHistory.captureDeleteHistory(capturedState);
        }
    }
}
