/*
 * Controller for a project-invite-accept message view: it shows the description and a dismiss
 * button that is visible only while the message is not complete.
 */
package com.obletor.app.ui.controller.messages;

import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.messaging.project.ProjectInviteAccept;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class ProjectInviteAcceptController extends MessageController
{
    @FXML private Text descriptionText;

    @FXML private Button dismissButton;

    /**
     * FXMLLoader injects the controller of the included view named messageSummary under this field
     * name.
     */
    @FXML private MessageSummaryController messageSummaryController;

    private ProjectInviteAccept request;

    /**
     * The cast throws ClassCastException for any other message type. The visibility binding tracks
     * complete() live, so the button hides by itself once the message completes.
     */
    @Override
    public void setMessage(MusicianMessage request)
    {
        this.messageSummaryController.setRequest(request);

        this.request = (ProjectInviteAccept) request;
        this.descriptionText.setText(request.getDescription());
        this.dismissButton.visibleProperty().bind(request.complete().not());
    }

    /**
     * Depends on setMessage having run, since it is the only place request is set.
     */
    @FXML
    public void dismissMessage()
    {
        this.request.dismiss();
    }
}
