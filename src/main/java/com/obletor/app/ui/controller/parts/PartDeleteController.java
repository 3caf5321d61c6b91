/*
 * Runs the confirmation dialog for deleting a part owned by the local user. setPart stores the
 * part and the current project, then checks whether any step of any owner or remote arrangement
 * refers to the part's id. If so, it shows a refusal message and hides the delete button;
 * otherwise it shows the warning text and makes the button visible. Deleting only marks the part
 * archived and closes the window, so the part object itself is kept.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import java.util.function.Predicate;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class PartDeleteController extends StageController {
    
    @FXML
    private Label message;
    
    @FXML
    private Button delete;
    
    @FXML
    private Button cancel;
    
    private final CurrentProject currentProject;
    
    private OwnerPart part;
    
    /**
     * Captured in setPart and read by the arrangement checks, which therefore depend on setPart
     * having run.
     */
    private AudioProject audioProject;
    
    @Inject
    public PartDeleteController(CurrentProject currentProject, StageControl stageControl) {
        super(stageControl);
        this.currentProject = currentProject;
    }
    
    public void setPart(OwnerPart part) {
        this.part = part;
        audioProject = currentProject.getCurrentProject();
        String partName = part.getName();
        
        // Both branches set the button's visibility, so the result never depends on its earlier
        // state.
        if (inUseByArrangement()) {
            String userMessage = String
                    .format("Cannot delete part '%s' while being used by an arrangement.", partName);
            message.setText(userMessage);
            delete.setVisible(false);
        } else {
            String userMessage = String.format(
                    "Delete '%s'%n• This action will delete all Takes across all Tracks for '%s' for all Project Members:"
                            + "%n• This includes Project Member Takes that they have recorded but have not been shared with you."
                            + "%n• This Part can be restored later using Tools -> Project Tools -> Restore Deleted Items",
                    partName, partName);
            message.setText(userMessage);
            delete.setVisible(true);
        }
        
    }
    
    @FXML
    public void deletePart() {
        // Archiving rather than removing keeps the part in the model.
        part.setArchived(true);
        closeWindow();
    }
    
    @FXML
    public void cancelDelete() {
        closeWindow();
    }
    
    private boolean inUseByArrangement() {
        // Owner arrangements are checked first; the remote check runs only if none of them uses
        // the part.
        return inUseByOwnerArrangement() || inUseByRemoteArrangement();
    }
    
    private boolean inUseByRemoteArrangement() {
        // True when any remote arrangement set holds an arrangement with a step whose part id
        // equals this part's id.
        boolean partInRemoteArrangement = audioProject.getProjectArrangements()
                .getAllRemoteArrangements().stream().anyMatch(remote -> {
                    return remote.getArrangementList().stream()
                            .anyMatch(createPartMatcher());
                });
        
        return partInRemoteArrangement;
    }
    
    private boolean inUseByOwnerArrangement() {
        boolean partInOwnerArrangement = audioProject.getOwnerArrangements().getArrangementList()
                .stream()
                .anyMatch(createPartMatcher());
        
        return partInOwnerArrangement;
    }
    
    /**
     * A new predicate is built per call, but it reads the part field each time it is tested.
     * Because the part's id is the receiver of equals, a step with a null part id simply does not
     * match.
     */
    private Predicate<Arrangement<? extends ArrangementStep>> createPartMatcher() {
        Predicate<Arrangement<? extends ArrangementStep>> mixPartMatcher = mix -> mix.getSteps()
                .stream().anyMatch(step -> {
                    String partId = part.getId();
                    String stepPartId = step.getPartId();
                    return partId.equals(stepPartId);
                });
        
        return mixPartMatcher;
    }
    
}
