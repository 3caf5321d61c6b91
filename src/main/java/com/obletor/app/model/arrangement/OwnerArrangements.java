/*
 * Holds the current user's own arrangements and creates or restores them through
 * OwnerArrangementFactory. A map listener registered at construction records a delete in history
 * whenever an arrangement leaves the map. Creation history comes from the factory, and restoring
 * from a dto records neither a create nor a delete.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.project.ArrangementDto;

import javafx.collections.MapChangeListener;

public class OwnerArrangements extends Arrangements<OwnerArrangement> implements ProjectComponent {
    private final OwnerArrangementFactory arrangementFactory;
    private final SaveStateCapture saveStateCapture;
    private final EntityHistory entityHistory;

    @Inject
    public OwnerArrangements(
            OwnerArrangementFactory arrangementFactory,
            SaveStateCapture saveStateCapture,
            EntityHistory entityHistory) {
        this.arrangementFactory = arrangementFactory;
        this.saveStateCapture = saveStateCapture;
        this.entityHistory = entityHistory;

        // Registered through addProjectListener, so clearViewListeners leaves this listener in
        // place.
        this.addProjectListener(this::handleChange);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // Visits the collection first, then each arrangement in insertion order, and each
        // arrangement in turn visits its steps.
        visitor.visit(this);
        for (OwnerArrangement arrangement : arrangements.values()) {
            arrangement.accept(visitor);
        }
    }

    public OwnerArrangement createOwnerArrangement() {
        OwnerArrangement arrangement = arrangementFactory.createArrangement();
        this.addArrangement(arrangement);
        return arrangement;
    }

    public OwnerArrangement addArrangement(ArrangementDto arrangementDto) {
        OwnerArrangement arrangement = arrangementFactory.restoreArrangement(arrangementDto);
        this.addArrangement(arrangement);
        return arrangement;
    }

    /**
     * Captures history for arrangement deletion
     */
    private void handleChange(MapChangeListener.Change<? extends String, ? extends OwnerArrangement> change) {
        // Additions are ignored. Removing an absent id reports no change, so nothing is recorded.
        // Removing id a takes a snapshot of a after it has left the map and stores that snapshot
        // as a delete.
        if (change.wasRemoved()) {
            OwnerArrangement ownerArrangement = change.getValueRemoved();
            ArrangementDto capturedState = saveStateCapture.capture(ownerArrangement);
            entityHistory.captureDeleteHistory(capturedState);
        }
    }
}
