/*
 * Constructs bare owned steps, with or without a given id, and leaves initialisation and history
 * to OwnerArrangementStepFactory.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Singleton;

@Singleton
public class OwnerArrangementStepInjectory {
    public OwnerArrangementStep createArrangementStep() {
        return new OwnerArrangementStep();
    }

    public OwnerArrangementStep createArrangementStep(String id) {
        return new OwnerArrangementStep(id);
    }
}
