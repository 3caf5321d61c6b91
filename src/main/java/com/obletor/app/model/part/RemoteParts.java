/*
 * Holds the parts that belong to one remote member, keyed by ownerId, and takes part in visitor
 * walks of the project. addPart(PartDto) builds a populated part through the shared
 * RemotePartFactory, stores it with the inherited addPart, and returns it.
 */
package com.obletor.app.model.part;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.core.dto.project.PartDto;

public class RemoteParts extends Parts<RemotePart> implements ProjectComponent {

    private final String ownerId;

    private final RemotePartFactory remotePartFactory;

    public RemoteParts(String ownerId, RemotePartFactory remotePartFactory) {
        this.remotePartFactory = remotePartFactory;
        this.ownerId = ownerId;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // The container is visited before its parts, so a visitor sees the collection first.
        visitor.visit(this);
        visitParts(visitor);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public RemotePart addPart(PartDto partDto) {
        RemotePart part = remotePartFactory.createPart(partDto);
        addPart(part);
        return part;
    }
}
