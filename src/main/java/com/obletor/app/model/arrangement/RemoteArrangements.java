/*
 * Holds the arrangements of one other owner, identified by ownerId, and fills them from snapshots
 * through RemoteArrangementFactory. Unlike the owned collection it registers no listener of its
 * own, so adding, removing or clearing records no history here.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.core.dto.project.ArrangementDto;

public class RemoteArrangements extends Arrangements<RemoteArrangement> implements ProjectComponent {
    private final String ownerId;
    private final RemoteArrangementFactory remoteArrangementFactory;

    public RemoteArrangements(String ownerId, RemoteArrangementFactory remoteArrangementFactory) {
        super();
        this.ownerId = ownerId;
        this.remoteArrangementFactory = remoteArrangementFactory;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        for (RemoteArrangement arrangement : arrangements.values()) {
            arrangement.accept(visitor);
        }
    }

    @Override
    public void addArrangement(RemoteArrangement arrangement) {
        // An arrangement whose id is already present replaces the old entry.
        this.arrangements.put(arrangement.getId(), arrangement);
    }

    /**
     * Restores a remote arrangement from its snapshot and adds it
     */
    public RemoteArrangement addArrangement(ArrangementDto arrangementDto) {
        RemoteArrangement arrangement = remoteArrangementFactory.restoreRemoteArrangement(arrangementDto);
        this.addArrangement(arrangement);
        return arrangement;
    }

    public void clear() {
        // Removes every arrangement at once; listeners on the map see a removal for each entry.
        arrangements.clear();
    }

    public String getOwnerId() {
        return ownerId;
    }
}
