/*
 * Constructs bare owned arrangements, with or without a given id, and hands each one the step
 * factory it uses in addStep. Naming, history and initialisation are left to
 * OwnerArrangementFactory.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class OwnerArrangementInjectory {
    private final OwnerArrangementStepFactory stepFactory;

    @Inject
    public OwnerArrangementInjectory(OwnerArrangementStepFactory stepFactory) {
        this.stepFactory = stepFactory;
    }

    public OwnerArrangement createArrangement() {
        return new OwnerArrangement(stepFactory);
    }

    public OwnerArrangement createArrangement(String id) {
        return new OwnerArrangement(id, stepFactory);
    }
}
