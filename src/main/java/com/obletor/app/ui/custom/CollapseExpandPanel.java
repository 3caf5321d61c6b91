/*
 * A panel loaded from its FXML layout that hides the content region while the collapse toggle is
 * selected and shows it again when the toggle is deselected.
 */
package com.obletor.app.ui.custom;

import javafx.fxml.FXML;
import javafx.scene.layout.Region;

public class CollapseExpandPanel extends AbstractBasePanel {
    @FXML
    private CollapseExpandToggleButton collapseExpand;

    public CollapseExpandPanel() {
        super("/fxml/custom/CollapseExpandPanel.fxml");
    }

    @Override
    @FXML
    public void initialize() {
        // The parent bindings are set first, so the content is already placed in the border pane
        // before the listener can act on it.
        super.initialize();

        collapseExpand.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Content is read at toggle time, so it must be set before the first click or
            // content.setVisible fails on null.
            Region content = getContent();
            if (newValue) {
                content.setVisible(false);
                // Clearing managed removes the node from layout, so the panel shrinks instead of
                // leaving an empty gap.
                content.setManaged(false);
            } else {
                content.setVisible(true);
                content.setManaged(true);
            }
        });
    }
}
