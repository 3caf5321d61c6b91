/*
 * Creates a new RemotePart from an id alone, before any restore step.
 */
package com.obletor.app.model.part;

import com.google.inject.Singleton;

@Singleton
public class RemotePartInjectory {

    public RemotePart createPart(String id) {
        return new RemotePart(id);
    }
}
