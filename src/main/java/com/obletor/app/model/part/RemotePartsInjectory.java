/*
 * Creates a RemoteParts container for a member id and gives each container the same singleton
 * RemotePartFactory.
 */
package com.obletor.app.model.part;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RemotePartsInjectory {

    private final RemotePartFactory remotePartFactory;

    @Inject
    public RemotePartsInjectory(RemotePartFactory remotePartFactory) {
        this.remotePartFactory = remotePartFactory;
    }

    public RemoteParts createRemoteParts(String ownerId) {
        return new RemoteParts(ownerId, remotePartFactory);
    }
}
