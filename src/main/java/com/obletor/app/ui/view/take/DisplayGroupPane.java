package com.obletor.app.ui.view.take;

import javafx.scene.Group;
import javafx.scene.layout.Pane;

/**
 * A pane holding a group that display layers draw their shapes into.
 */
public class DisplayGroupPane {

    private final Group group = new Group();
    /**
     * The group is the pane's only child. Layers draw into the group, never the pane itself.
     */
    private final Pane root = new Pane(group);

    /**
     * The id goes on the root pane, which is the node put into the layout.
     */
    public DisplayGroupPane(String id) {
        root.setId(id);
    }

    public Pane getRoot() {
        return root;
    }

    public Group getGroup() {
        return group;
    }
}
