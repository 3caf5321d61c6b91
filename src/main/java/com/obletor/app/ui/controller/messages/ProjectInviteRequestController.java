/*
 * Controller for a project-invite-request message view, with accept, accept-and-open and decline
 * actions on the request. Accept and decline hide themselves once the request completes.
 */
package com.obletor.app.ui.controller.messages;

import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.messaging.project.ProjectInviteRequest;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class ProjectInviteRequestController extends MessageController
{
    @FXML private Text descriptionText;

    @FXML private Button acceptButton;

    @FXML private Button acceptAndOpenButton;

    @FXML private Button declineButton;

    @FXML private MessageSummaryController messageSummaryController;

    private ProjectInviteRequest request;

    /**
     * Only accept and decline are bound to completion; the accept-and-open button keeps whatever
     * visibility the FXML gives it. The cast throws ClassCastException for any other message type.
     */
    @Override
    public void setMessage(MusicianMessage request)
    {
        this.messageSummaryController.setRequest(request);

        this.request = (ProjectInviteRequest) request;
        this.acceptButton.visibleProperty().bind(request.complete().not());
        this.declineButton.visibleProperty().bind(request.complete().not());
        this.descriptionText.setText(request.getDescription());
    }

    @FXML
    public void acceptRequest()
    {
        this.request.accept();
    }

    /**
     * The message center is closed before acceptAndOpen runs, so it closes even if that call
     * throws. The callback must have been set by the message center, or run() throws
     * NullPointerException.
     */
    @FXML
    public void acceptRequestAndOpenProject()
    {
        this.closeMessageCenter.run();
        this.request.acceptAndOpen();
    }

    @FXML
    public void declineRequest()
    {
        this.request.decline();
    }
}
