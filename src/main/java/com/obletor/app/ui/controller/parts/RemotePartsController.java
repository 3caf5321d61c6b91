/*
 * Shows one other member's parts under a title made of that member's name followed by " Parts".
 * setRemoteParts adds a view for each unarchived part, sets up archived tracking on every part and
 * registers the handler for later changes. clearRemoteParts removes that listener, empties the box
 * and drops the reference.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.common.PositionedEntityViewHandler;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class RemotePartsController extends AbstractPartsController<RemotePart> {

  @FXML private VBox remotePartsView;

  @FXML private Label title;

  private final MusicianService musicianService;

  private final ProjectViewLoader viewLoader;

  private PositionedEntityViewHandler<RemotePart> partsViewHandler;

  private RemoteParts remoteParts;

  @Inject
  public RemotePartsController(MusicianService musicianService, ProjectViewLoader viewLoader) {
    this.musicianService = musicianService;
    this.viewLoader = viewLoader;
  }

  /**
   * Returns null before setRemoteParts and after clearRemoteParts.
   */
  public RemoteParts getRemoteParts() {
    return remoteParts;
  }

  public void setRemoteParts(RemoteParts remoteParts) {
    // The name is looked up by the owner id of these parts before any state is stored.
    Musician musician = musicianService.getMusician(remoteParts.getOwnerId());
    title.setText(musician.getName() + " Parts");
    this.remoteParts = remoteParts;

    partsViewHandler =
        new PositionedEntityViewHandler<RemotePart>(remotePartsView, part -> viewLoader.loadView(part));

    for (RemotePart remotePart : remoteParts.getParts()) {
      if (!remotePart.isArchived()) {
        partsViewHandler.add(remotePart);
      }

      partsViewHandler.setupArchivedListener(remotePart);
    }

    remoteParts.addViewListener(partsViewHandler);
  }

  public void clearRemoteParts() {
    // This must be the handler registered in setRemoteParts; calling this method before
    // setRemoteParts fails on the null remoteParts field.
    remoteParts.removeViewListener(partsViewHandler);
    remotePartsView.getChildren().clear();
    remoteParts = null;
  }
}
