/*
 * A step inside a remote arrangement. It has no children, so a project visitor visits only the
 * step itself.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;

public class RemoteArrangementStep extends ArrangementStep implements ProjectComponent {
    public RemoteArrangementStep() {}

    public RemoteArrangementStep(String id) {
        super(id);
    }


    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }
}
