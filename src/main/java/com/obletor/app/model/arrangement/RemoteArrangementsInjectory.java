/*
 * Creates one RemoteArrangements per other owner. Every collection made here shares this
 * injectory's RemoteArrangementFactory, so only the owner id differs between them.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RemoteArrangementsInjectory {
    private final RemoteArrangementFactory remoteArrangementFactory;

    @Inject
    public RemoteArrangementsInjectory(RemoteArrangementFactory remoteArrangementFactory) {
        this.remoteArrangementFactory = remoteArrangementFactory;
    }

    public RemoteArrangements createRemoteArrangements(String ownerId) {
        return new RemoteArrangements(ownerId, remoteArrangementFactory);
    }
}
