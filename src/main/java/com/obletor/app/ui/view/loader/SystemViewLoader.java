/*
 * Builds the specific views for messages, connections, peer chat, network diagnostics and project
 * membership. Most use a fixed FXML path; for messages, the message supplies the path. Every
 * method loads through the inherited loadFxmlView or loadFxmlModal, hands its model object to the
 * new controller and returns the view. Most also set the root node's id from the musician, message
 * or sender. The three modal methods call showAndWait before returning, so they return only after
 * that call finishes.
 */
package com.obletor.app.ui.view.loader;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.controller.chat.PeerChatController;
import com.obletor.app.ui.controller.connections.ConnectInviteController;
import com.obletor.app.ui.controller.connections.ConnectionController;
import com.obletor.app.ui.controller.messages.MessageController;
import com.obletor.app.ui.controller.netcomm.PeerNetworkDiagnosticsController;
import com.obletor.app.ui.controller.project.MusicianListItemController;
import com.obletor.app.ui.controller.project.ProjectInviteController;
import com.obletor.app.ui.controller.project.ProjectMemberConnectRequestController;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.message.ConnectInviteDto;

import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

@Singleton
public class SystemViewLoader extends BaseViewLoader {

    @Inject
    public SystemViewLoader(ResourceLoader resourceLoader, WindowsService windowsService) {
        super(resourceLoader, windowsService);
    }

    /**
     * C is chosen by the caller and not checked. The path comes from the message, so each message
     * type decides which FXML loads. Its controller must implement MessageController, or the
     * assignment below fails with a ClassCastException.
     */
    public <C extends MessageController> ViewResource<BorderPane, C> loadRequestView(MusicianMessage request) {
        ViewResource<BorderPane, C> view = loadFxmlView(request.getViewPath());
        Parent root = view.getRoot();
        // The root id becomes the message id, tying the node to the message it shows.
        root.setId(request.getId());

        MessageController controller = view.getController();
        controller.setMessage(request);

        return view;
    }

    public ViewResource<BorderPane, ConnectInviteController> loadConnectInviteView(ConnectInviteDto connectInvite, StageControl stageControl) {
        ViewResource<BorderPane, ConnectInviteController> view = loadFxmlView("/fxml/connections/ConnectInvite.fxml");
        Parent root = view.getRoot();
        // The id is the sender's user id, not an id of the invite itself.
        root.setId(connectInvite.getFrom().getUserId());

        ConnectInviteController controller = view.getController();
        controller.setConnectInvite(connectInvite);
        // This view gets no stage of its own here. It uses the StageControl the caller supplies.
        controller.setStageControl(stageControl);

        return view;
    }

    public ViewResource<BorderPane, ConnectionController> loadCurrentConnectionView(Musician musician) {
        ViewResource<BorderPane, ConnectionController> view = loadFxmlView("/fxml/connections/CurrentConnection.fxml");
        Parent root = view.getRoot();
        root.setId(musician.getId());

        ConnectionController controller = view.getController();
        controller.setMusician(musician);

        return view;
    }

    public StageViewResource<AnchorPane, PeerNetworkDiagnosticsController> loadPeerNetworkDiagnosticsView(Musician musician) {
        // The view comes from loadFxmlModal, and unlike the plain views no root id is set on it.
        StageViewResource<AnchorPane, PeerNetworkDiagnosticsController> view = loadFxmlModal("/fxml/networking/PeerNetworkDiagnostics.fxml");

        PeerNetworkDiagnosticsController controller = view.getController();
        controller.setMusician(musician);

        StageControl stageControl = controller.getStageControl();
        // Showing happens inside this loader, so the view is returned only after showAndWait
        // returns.
        stageControl.showAndWait();
        return view;
    }

    public ViewResource<AnchorPane, PeerChatController> loadPeerVideoChat(Musician musician) {
        ViewResource<AnchorPane, PeerChatController> view = loadFxmlView("/fxml/chat/VideoChatView.fxml");
        Parent root = view.getRoot();
        root.setId(musician.getId());

        PeerChatController controller = view.getController();
        controller.setMusician(musician);

        return view;
    }

    public StageViewResource<BorderPane, ProjectInviteController> loadProjectInviteView(Musician musician) {
        StageViewResource<BorderPane, ProjectInviteController> view = loadFxmlModal("/fxml/project/InviteToProject.fxml");

        ProjectInviteController controller = view.getController();
        controller.setMusician(musician);

        // As with diagnostics, the return waits until the controller's showAndWait call finishes.
        controller.showAndWait();
        return view;
    }

    public ViewResource<BorderPane, MusicianListItemController> loadMusicianListItem(Musician musician) {
        ViewResource<BorderPane, MusicianListItemController> view = loadFxmlView("/fxml/project/MusicianListItem.fxml");
        MusicianListItemController controller = view.getController();
        // Here the controller gets its musician before the root id is set. The two steps do not
        // depend on each other.
        controller.setMusician(musician);

        Parent root = view.getRoot();
        root.setId(musician.getId());

        return view;
    }

    public StageViewResource<BorderPane, ProjectMemberConnectRequestController> loadProjectMemberConnectInviteView(String username) {
        StageViewResource<BorderPane, ProjectMemberConnectRequestController> view = loadFxmlModal("/fxml/project/ProjectMemberConnectRequest.fxml");

        ProjectMemberConnectRequestController controller = view.getController();
        // Only the username reaches this controller; no Musician object is involved.
        controller.setUsername(username);

        controller.showAndWait();
        return view;
    }
}
