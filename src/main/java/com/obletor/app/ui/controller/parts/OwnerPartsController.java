/*
 * Lists the local user's parts in a vertical box and opens the modal for creating a new one.
 * setOwnerParts must run before addPart or clearOwnerParts, because both use the parts it stores.
 * It adds a view for each unarchived part, sets up archived tracking on every part, and registers
 * its handler as a view listener so later changes reach the box. clearOwnerParts removes that same
 * listener, empties the box and drops the parts reference.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.naming.NamingService;
import com.obletor.app.ui.controller.common.PositionedEntityViewHandler;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.StageViewResource;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

public class OwnerPartsController extends AbstractPartsController<OwnerPart> {
    
    @FXML
    private VBox ownerPartsView;
    
    @FXML
    private Button addPart;
    
    private final ProjectViewLoader viewLoader;
    
    private final PartModeSequencer sequencer;
    
    private final NamingService namingService;
    
    private final CurrentProject currentProject;
    
    private OwnerParts ownerParts;
    
    /**
     * Rebuilt on each setOwnerParts call; clearOwnerParts must remove this exact instance, since
     * it is the one registered as the view listener.
     */
    private PositionedEntityViewHandler<OwnerPart> partsViewHandler;
    
    @Inject
    public OwnerPartsController(ProjectViewLoader viewLoader, PartModeSequencer sequencer,
            NamingService namingService, CurrentProject currentProject) {
        this.viewLoader = viewLoader;
        this.sequencer = sequencer;
        this.namingService = namingService;
        this.currentProject = currentProject;
    }
    
    @FXML
    public void addPart() {
        StageViewResource<Parent, CreatePartController> resource = viewLoader
                .loadFxmlModal("/fxml/parts/CreatePart.fxml");
        
        CreatePartController controller = resource.getController();
        // The creation dialog gets the parts held now; before setOwnerParts has run, that is null.
        controller.setOwnerParts(ownerParts);
        resource.show();
    }
    
    public void setOwnerParts(OwnerParts ownerParts) {
        this.ownerParts = ownerParts;
        
        partsViewHandler = new PositionedEntityViewHandler<>(ownerPartsView, viewLoader::loadView);
        
        for (OwnerPart ownerPart : ownerParts.getParts()) {
            if (!ownerPart.isArchived()) {
                partsViewHandler.add(ownerPart);
            }
            // Runs for every part, archived or not, unlike the add call above.
            partsViewHandler.setupArchivedListener(ownerPart);
        }
        
        ownerParts.addViewListener(partsViewHandler);
    }
    
    public void clearOwnerParts() {
        // Calling this before setOwnerParts fails, because ownerParts is still null.
        ownerParts.removeViewListener(partsViewHandler);
        ownerPartsView.getChildren().clear();
        ownerParts = null;
    }
    
}
