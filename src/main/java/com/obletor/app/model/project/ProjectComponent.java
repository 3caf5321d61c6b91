/*
 * Part of the project model that can pass a ProjectVisitor over itself and its contents.
 */
package com.obletor.app.model.project;

public interface ProjectComponent {

    void accept(ProjectVisitor visitor);
}
