/*
 * Abstract Part that is also a ProjectComponent and is the common base for owner and remote parts.
 */
package com.obletor.app.model.part;

import com.obletor.app.model.project.ProjectComponent;

public abstract class ProjectPart extends Part implements ProjectComponent {

    public ProjectPart(String guid) {
        super(guid);
    }

    public ProjectPart() {
        super();
    }

}
