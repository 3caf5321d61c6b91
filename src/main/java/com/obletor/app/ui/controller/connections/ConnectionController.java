/*
 * Backs one row of the connections list for a single musician. setMusician must be called after
 * the FXML fields are injected; it fills in the name and wires the listeners. The status circle's
 * CSS class follows the musician's status, the chat icon and diagnostics button are bound to that
 * status, and a flag tracks whether the musician belongs to the current project. The row's buttons
 * open an invite view, remove the musician from the current project, open network diagnostics or
 * start an outgoing video chat.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.license.FeaturesService;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.controller.chat.ChatAreaController;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.musician.MusicianStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.shape.Circle;

public class ConnectionController {

    @FXML
    private Label userName;
    @FXML
    private Circle status;
    @FXML
    private Group chatIcon;
    @FXML
    private Button diagnosticsButton;

    private Musician musician;
    private final CurrentProject currentProject;
    private final ChatAreaController chatAreaController;
    private final FeaturesService featuresService;
    private final SystemViewLoader systemViewLoader;

    /**
     * Starts false and is updated from project changes and from the current project's member map.
     */
    private final BooleanProperty isMemberOfCurrentProject = new SimpleBooleanProperty(false);

    private final Map<MusicianStatus, String> connectionStatusStyles = new ConcurrentHashMap<>();

    @Inject
    public ConnectionController(CurrentProject currentProject,
                                ChatAreaController chatAreaController,
                                FeaturesService featuresService,
                                SystemViewLoader systemViewLoader) {
        this.currentProject = currentProject;
        this.chatAreaController = chatAreaController;
        this.featuresService = featuresService;
        this.systemViewLoader = systemViewLoader;

        connectionStatusStyles.put(MusicianStatus.UNKNOWN, "connection-status-unknown");
        connectionStatusStyles.put(MusicianStatus.ONLINE, "connection-status-online");
        connectionStatusStyles.put(MusicianStatus.OFFLINE, "connection-status-offline");
    }

    public void setMusician(Musician musician) {
        this.musician = musician;
        userName.setText(musician.getName());

        // Fires only on later project changes. The member-map listener added for each new project
        // keeps the flag in step as members join or leave.
        currentProject.addProjectChangeListener(((oldProject, newProject) -> {
            if (newProject.isPresent()) {
                ProjectMembers members = newProject.get().getProjectMembers();

                if (members.getMember(musician.getId()) != null) {
                    isMemberOfCurrentProject.set(true);
                }

                members.addListener((MapChangeListener<String, ProjectMember>) change -> {
                    // Only changes keyed by this musician's id matter. A replaced member reports
                    // both removed and added, so the flag ends true.
                    if (musician.getId().equals(change.getKey())) {
                        if (change.wasRemoved()) {
                            isMemberOfCurrentProject.set(false);
                        }
                        if (change.wasAdded()) {
                            isMemberOfCurrentProject.set(true);
                        }
                    }
                });
            } else {
                isMemberOfCurrentProject.set(false);
            }
        }));

        musician.status().addListener((observable, oldStatus, newStatus) -> {
            status.getStyleClass().remove(connectionStatusStyles.get(oldStatus));
            status.getStyleClass().add(connectionStatusStyles.get(newStatus));
        });
        // The status listener sees only later changes, so the current status class is applied once
        // here.
        status.getStyleClass().add(connectionStatusStyles.get(musician.getStatus()));

        // Bind chat icon and diagnostics button to Musician status:
        chatIcon.visibleProperty().bind(Bindings.and(
                Bindings.equal(musician.status(), MusicianStatus.ONLINE),
                featuresService.videoChatAvailableProperty()));
        // The chat icon needs both an ONLINE musician and video chat being available from
        // FeaturesService, while diagnostics need only ONLINE. For example, an online musician
        // without the video chat feature shows no chat icon but an enabled diagnostics button.
        diagnosticsButton.disableProperty().bind(Bindings.notEqual(musician.status(), MusicianStatus.ONLINE));
    }

    @FXML
    public void add() {
        systemViewLoader.loadProjectInviteView(musician);
    }

    @FXML
    public void remove() {
        // Looks the musician up by id among the current project's members and removes that member;
        // this expects a project to be open.
        AudioProject audioProject = currentProject.getCurrentProject();
        ProjectMember member = audioProject.getProjectMembers().getMember(musician.getId());
        audioProject.removeMember(member);
    }

    @FXML
    public void openDiagnostics() {
        systemViewLoader.loadPeerNetworkDiagnosticsView(musician);
    }

    @FXML
    public void openVideoChat() {
        chatAreaController.openPeerChatViewForOutgoingCall(musician);
    }
}
