/*
 * Wires the main window's panels once FXML loading has finished: it registers groups of panel
 * contents for height resizing, publishes the first column's preferred width to the layout
 * service, and enables right-edge resizing of that column. Guice supplies the two collaborators
 * through the constructor, and FXMLLoader then fills the @FXML fields before it calls initialize,
 * so initialize is the first point where both are present.
 */
package com.obletor.app.ui.controller.main;

import com.google.inject.Inject;
import com.obletor.app.ui.custom.AbstractBasePanel;
import com.obletor.app.ui.custom.PanelResizeConfigurator;
import com.obletor.app.ui.services.LayoutService;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class MainWindowController
{
    @FXML private VBox columnOneContainer;

    @FXML private AbstractBasePanel transportPanel;

    @FXML private AbstractBasePanel partMixPanel;

    @FXML private AbstractBasePanel membersPanel;

    @FXML private AbstractBasePanel connectionsPanel;

    @FXML private AbstractBasePanel tracksPanel;

    @FXML private AbstractBasePanel overviewPanel;

    private final LayoutService layoutService;
    private final PanelResizeConfigurator panelResizeConfigurator;

    @Inject
    public MainWindowController(LayoutService layoutService, PanelResizeConfigurator panelResizeConfigurator)
    {
        this.layoutService = layoutService;
        this.panelResizeConfigurator = panelResizeConfigurator;
    }

    /**
     * Members and connections appear in two of the groups below, once with part mix and once on
     * their own, so both registrations apply to them. The binding is one-way: the service's width
     * property follows the container's preferred width, and while it stays bound, setting it
     * directly throws.
     */
    @FXML
    public void initialize()
    {
        this.panelResizeConfigurator.configureHeightResize(
                this.partMixPanel.getContent(),
                this.membersPanel.getContent(),
                this.connectionsPanel.getContent());

        this.panelResizeConfigurator.configureHeightResize(
                this.membersPanel.getContent(),
                this.connectionsPanel.getContent());

        this.panelResizeConfigurator.configureHeightResize(
                this.tracksPanel.getContent(),
                this.overviewPanel.getContent());

        this.layoutService.columnOnePrefWidth().bind(this.columnOneContainer.prefWidthProperty());
        this.panelResizeConfigurator.configureRightResize(this.columnOneContainer);
    }
}
