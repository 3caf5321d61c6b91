/*
 * A panel built from the SimplePanel FXML layout, whose header section appears only when a title
 * or header node is set.
 */
package com.obletor.app.ui.custom;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;

public class SimplePanel extends AbstractBasePanel {

    public SimplePanel() {
        super("/fxml/custom/SimplePanel.fxml");
    }

    @Override
    @FXML
    public void initialize() {
        super.initialize();
        // hide the header section when no header elements are populated
        BooleanBinding headerHasContent = Bindings.or(titleProperty().isNotEmpty(), headerProperty().isNotNull());
        // Binding managed as well as visible means a hidden header takes no layout space.
        headerSection.visibleProperty().bind(headerHasContent);
        headerSection.managedProperty().bind(headerHasContent);
    }
}
