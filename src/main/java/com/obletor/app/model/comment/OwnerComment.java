/*
 * A comment created by the local owner. It takes its text and target fields from ProjectComment
 * and passes itself to the visitor's OwnerComment overload.
 */
package com.obletor.app.model.comment;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;

public class OwnerComment extends ProjectComment implements ProjectComponent {

    public OwnerComment() {
        super();
    }

    public OwnerComment(String id) {
        super(id);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }
}
