/*
 * Loads an FXML layout with this panel as both its root and its controller, then binds three
 * injected nodes to properties the panel exposes: the title label's text, the centre of the main
 * border pane and the centre of the header section. A subclass passes its layout path to the
 * constructor, and the loader fills the @FXML fields while loading. The bindings are made in
 * initialize, which a subclass exposes to the loader as CollapseExpandPanel does. After that,
 * callers change the title, content and header only through the property accessors, and the view
 * follows.
 */
package com.obletor.app.ui.custom;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public abstract class AbstractBasePanel extends StackPane {

    @FXML
    private Label titleLabel;
    @FXML
    private BorderPane borderPane;
    @FXML
    protected BorderPane headerSection;

    private final StringProperty titleProperty = new SimpleStringProperty();
    private final ObjectProperty<Region> content = new SimpleObjectProperty<>();
    private final ObjectProperty<Region> header = new SimpleObjectProperty<>();

    /**
     * The path resolves against the runtime subclass, so a leading "/" means the classpath root.
     * Because setRoot(this) is used, the layout must declare an fx:root element of a matching
     * type.
     */
    public AbstractBasePanel(String customFxmlResource) {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(customFxmlResource));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        // Classes named inside the FXML are loaded through the same class loader as the subclass.
        fxmlLoader.setClassLoader(getClass().getClassLoader());

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            // A missing or broken layout makes construction fail unchecked, so a half-built panel
            // with null @FXML fields is never returned.
            throw new RuntimeException(exception);
        }
    }

    /**
     * This runs only after injection, because headerSection and the other fields are null until
     * load fills them. The bindings are one-way, so setting the label text or the pane centres
     * directly afterwards throws; use setTitle, setContent and setHeader instead.
     */
    protected void initialize() {
        // Define observed and observables
        getTitleLabel().textProperty().bind(titleProperty());
        getBorderPane().centerProperty().bind(contentProperty());
        headerSection.centerProperty().bind(headerProperty());
    }

    public String getTitle() {
        return titleProperty().get();
    }

    public void setTitle(String title) {
        titleProperty().set(title);
    }

    public StringProperty titleProperty() {
        return titleProperty;
    }

    public Region getHeader() {
        return headerProperty().get();
    }

    public void setHeader(Region node) {
        headerProperty().set(node);
    }

    public ObjectProperty<Region> headerProperty() {
        return header;
    }

    public Region getContent() {
        return contentProperty().get();
    }

    public void setContent(Region node) {
        contentProperty().set(node);
    }

    public ObjectProperty<Region> contentProperty() {
        return content;
    }

    protected Label getTitleLabel() {
        return titleLabel;
    }

    protected BorderPane getBorderPane() {
        return borderPane;
    }
}
