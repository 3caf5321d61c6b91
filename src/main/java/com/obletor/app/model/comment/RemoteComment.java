/*
 * A comment from a remote member. It differs from its base only by passing itself to the visitor's
 * RemoteComment overload.
 */
package com.obletor.app.model.comment;

import com.obletor.app.model.project.ProjectVisitor;

public class RemoteComment extends ProjectComment {

    public RemoteComment() {
        super();
    }

    public RemoteComment(String id) {
        super(id);
    }


    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }
}
