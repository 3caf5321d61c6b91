/*
 * Constructs bare remote arrangements, with or without a given id, and passes each one the remote
 * step factory that RemoteArrangement.restoreStep(ArrangementStepDto) uses to build steps from
 * snapshots.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RemoteArrangementInjectory {
    private final RemoteArrangementStepFactory remoteArrangementStepFactory;

    @Inject
    public RemoteArrangementInjectory(RemoteArrangementStepFactory remoteArrangementStepFactory) {
        this.remoteArrangementStepFactory = remoteArrangementStepFactory;
    }

    public RemoteArrangement createArrangement() {
        return new RemoteArrangement(remoteArrangementStepFactory);
    }

    public RemoteArrangement createArrangement(String id) {
        return new RemoteArrangement(id, remoteArrangementStepFactory);
    }
}
