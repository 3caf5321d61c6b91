/*
 * Part type that dispatches visitors to the OwnerPart overload; it can be constructed with or
 * without a guid.
 */
package com.obletor.app.model.part;

import com.obletor.app.model.project.ProjectVisitor;

public class OwnerPart extends ProjectPart {

    public OwnerPart(String guid) {
        super(guid);
    }

    public OwnerPart() {
        super();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }

}
