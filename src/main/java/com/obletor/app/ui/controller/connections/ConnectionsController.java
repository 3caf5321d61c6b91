/*
 * Drives the connections panel by binding its pane to the musician service's live map of current
 * connections. Each musician is rendered with a loaded view, and those who belong to the current
 * project are hidden. A project-change listener re-runs that filter when the project switches, and
 * it hooks the new project's member list so that member edits re-run it too. Two badge labels
 * track the sizes of the message list and the connect-request list. The two buttons open their
 * windows only while a server session exists and otherwise show an offline notice.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.PaneBinder;
import com.obletor.app.ui.util.PaneMapBinding;
import com.obletor.app.ui.view.alert.AlertServices;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.message.ConnectInviteDto;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ConnectionsController {

  private final MusicianService musicianService;
  private final MessageCenter messageCenter;
  private final SystemViewLoader viewLoader;
  private final ServerSession serverSession;
  private final JavaFxRunner javaFxRunner;
  private final AlertServices alertServices;

  @FXML private VBox connections;
  @FXML private Button openInvites;
  @FXML private Label connectRequestCount;
  @FXML private Label messageCount;
  @FXML private Button messageCenterButton;
  @FXML private BorderPane musiciansView;

  private final ProjectControl projectControl;

  @Inject
  public ConnectionsController(
      MusicianService musicianService,
      MessageCenter messageCenter,
      SystemViewLoader viewLoader,
      ServerSession serverSession,
      AlertServices alertServices,
      JavaFxRunner javaFxRunner,
      ProjectControl projectControl) {
    this.musicianService = musicianService;
    this.messageCenter = messageCenter;
    this.viewLoader = viewLoader;
    this.serverSession = serverSession;
    this.alertServices = alertServices;
    this.javaFxRunner = javaFxRunner;
    this.projectControl = projectControl;
  }

  @FXML
  public void initialize() {
    // current connections pane
    ObservableMap<String, Musician> currentConnections = musicianService.currentConnections();
    // The binding is built once here and captured by the project listener below, so every later
    // filter pass acts on this same binding. The filter is consulted for each musician through
    // isNotProjectMember.
    PaneMapBinding<Pane, Musician> paneBindings =
        PaneBinder.bindPane(connections)
            .toObservable(currentConnections)
            .withViewLoader(this::loadMusicianView)
            .withFilter(this::isNotProjectMember)
            .bind();

    // hide connections that are members of the current project
    projectControl.addProjectChangeListener(
        (ov, nv) -> {
          // Only a present project gets a member listener. With an empty Optional the filter still
          // re-runs, and isNotProjectMember then lets every connection through.
          nv.ifPresent(project -> setupProjectMemberFiltering(paneBindings, project));
          updateFilter(paneBindings);
        });

    // message count labels
    ObservableList<MusicianMessage> messages = messageCenter.messages();
    // The label is visible when 0 < size, so with 3 messages it shows and reads "3". With none it
    // is hidden rather than reading "0".
    messageCount.visibleProperty().bind(Bindings.lessThan(0, Bindings.size(messages)));
    messageCount.textProperty().bind(Bindings.size(messages).asString());

    // connect request count labels
    ObservableList<ConnectInviteDto> connectRequests = musicianService.connectRequests();
    // Same rule as the message badge, driven by the pending connect requests.
    connectRequestCount.visibleProperty().bind(Bindings.lessThan(0, Bindings.size(connectRequests)));
    connectRequestCount.textProperty().bind(Bindings.size(connectRequests).asString());
  }

  @FXML
  public void openInvites() {
    // Without a session, an informational popup in the main window explains offline mode instead
    // of opening the invites window.
    if (serverSession.hasSession()) {
      StageViewResource<Parent, StageController> stage =
          viewLoader.loadFxmlModal("/fxml/connections/ConnectionInvites.fxml");
      stage.show();
    } else {
      alertServices.showPopUpInMain(
          "Not Connected",
          "Cannot manage Musician Connections while in Offline Mode",
          Alert.AlertType.INFORMATION);
    }
  }

  @FXML
  public void openMessageCenter() {
    if (serverSession.hasSession()) {
      // Loaded with the cacheable-stage loader, unlike the modal loader used for invites.
      StageViewResource<Parent, StageController> view =
          viewLoader.loadFxmlCacheableStage("/fxml/messages/MessageCenter.fxml");
      view.show();
    } else {
      alertServices.showPopUpInMain(
          "Not Connected",
          "Cannot open Message Center while in Offline Mode",
          Alert.AlertType.INFORMATION);
    }
  }

  private void setupProjectMemberFiltering(
      PaneMapBinding<Pane, Musician> paneBindings, AudioProject project) {
    // Any change to the member list re-applies the filter. Adding a musician to the project hides
    // them from this pane, and removing them shows them again.
    project.getProjectMembers().addViewListener(c -> updateFilter(paneBindings));
  }

  private void updateFilter(PaneMapBinding<Pane, Musician> paneBindings) {
    // Filtering is queued with runLater so the pane changes happen on the JavaFX application
    // thread, whatever thread raised the change.
    javaFxRunner.runLater(paneBindings::applyFilter);
  }

  /**
   * Returns true when no project is open, so every connection shows. Otherwise it returns true
   * only for musicians whose id is absent from the project's members.
   */
  private Boolean isNotProjectMember(Musician musician) {
    Optional<AudioProject> project = projectControl.getCurrentProjectOptionally();
    return project
        .map(audioProject -> !audioProject.getProjectMembers().hasMember(musician.getId()))
        .orElse(true);
  }

  private BorderPane loadMusicianView(Musician musician) {
    // Re-fetches the musician by id from the service and builds the view from that stored
    // instance. The loaded view's root must be a BorderPane or the cast fails.
    Musician storedMusician = musicianService.getMusician(musician.getId());
    return (BorderPane)
        viewLoader.loadCurrentConnectionView(storedMusician).getRoot();
  }
}
