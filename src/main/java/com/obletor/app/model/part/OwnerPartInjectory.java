/*
 * Constructs OwnerPart objects for OwnerPartFactory, either with a supplied id or through the
 * no-argument constructor.
 */
package com.obletor.app.model.part;

import com.google.inject.Singleton;

@Singleton
public class OwnerPartInjectory {

    public OwnerPart createPart() {
        return new OwnerPart();
    }

    public OwnerPart createPart(String id) {
        return new OwnerPart(id);
    }

}
