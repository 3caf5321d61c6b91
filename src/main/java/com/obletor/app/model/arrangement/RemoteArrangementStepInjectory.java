/*
 * Constructs bare remote steps, with or without a given id; RemoteArrangementStepFactory uses only
 * the form with an id.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Singleton;

@Singleton
public class RemoteArrangementStepInjectory {
    public RemoteArrangementStep createArrangementStep() {
        return new RemoteArrangementStep();
    }

    public RemoteArrangementStep createArrangementStep(String id) {
        return new RemoteArrangementStep(id);
    }
}
