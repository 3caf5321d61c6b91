/*
 * Project part that is only built with a given guid; visitors receive it through the RemotePart
 * overload.
 */
package com.obletor.app.model.part;

import com.obletor.app.model.project.ProjectVisitor;

public class RemotePart extends ProjectPart {

    public RemotePart(String guid) {
        super(guid);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }

}
