/*
 * Runs the connection invites window. A vertical list shows one card for each connect request in
 * MusicianService's observable list and follows changes to it, and a label is shown while that
 * list is empty. Two buttons open modal forms, loaded against this window's stage, for sending a
 * connect request or an invite.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.message.ConnectInviteDto;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class ConnectionInvitesController extends StageController {

    @FXML
    private Label noConnectionInvites;
    @FXML
    private VBox invitesList;
    @FXML
    private Button close;
    @FXML
    private Button sendConnectRequest;
    @FXML
    private Button sendObletorInvite;

    private final MusicianService musicianService;
    private final SystemViewLoader viewLoader;
    private final ServerSession sessionServer;

    @Inject
    public ConnectionInvitesController(MusicianService musicianService,
                                       SystemViewLoader viewLoader,
                                       ServerSession sessionServer,
                                       StageControl stageControl) {
        super(stageControl);
        this.musicianService = musicianService;
        this.viewLoader = viewLoader;
        this.sessionServer = sessionServer;
    }

    @FXML
    public void initialize() {
        ObservableList<ConnectInviteDto> connectInvites = musicianService.connectRequests();
        // Bindings.greaterThan(1, size) is true only while the list is empty: size 0 shows the
        // label, and size 1 or more hides it.
        noConnectionInvites.visibleProperty().bind(Bindings.greaterThan(1, Bindings.size(connectInvites)));
        // The listener is registered before the server fetch, so invites that arrive from it are
        // turned into cards.
        connectInvites.addListener(this::handleInvitesChange);

        // Fetching needs a server session, so when offline no request is sent.
        if (sessionServer.hasSession()) {
            musicianService.fetchInvitesFromServer();
        }
    }

    @FXML
    public void close() {
        closeWindow();
    }

    @FXML
    public void sendConnectRequest() {
        // The modal is loaded against this window's stage, taken from its StageControl.
        StageViewResource<Parent, StageController> stage =
                viewLoader.loadFxmlModal("/fxml/connections/SendConnectRequest.fxml", getStageControl().getStage());
        stage.show();
    }

    @FXML
    public void sendObletorInvite() {
        StageViewResource<Parent, StageController> stage =
                viewLoader.loadFxmlModal("/fxml/connections/SendObletorInvite.fxml", getStageControl().getStage());
        stage.show();
    }

    private void handleInvitesChange(ListChangeListener.Change<? extends ConnectInviteDto> change) {
        // A change can hold several sub-changes, so next() is called in a loop. Each addition
        // creates a card, and each removal finds its card by the sender's user id, which the
        // card's root must carry as its id.
        while (change.next()) {
            if (change.wasAdded()) {
                for (ConnectInviteDto addedInvite : change.getAddedSubList()) {
                    addInviteToView(addedInvite);
                }
            }
            if (change.wasRemoved()) {
                for (ConnectInviteDto removedInvite : change.getRemoved()) {
                    Node node = invitesList.lookup("#" + removedInvite.getFrom().getUserId());
                    invitesList.getChildren().remove(node);
                }
            }
        }
    }

    private void addInviteToView(ConnectInviteDto addedInvite) {
        // Each card gets this window's StageControl, so its pop-ups and its close on success apply
        // to this invites window.
        ViewResource<BorderPane, ConnectInviteController> inviteView =
                viewLoader.loadConnectInviteView(addedInvite, getStageControl());
        invitesList.getChildren().add(inviteView.getRoot());
    }
}
