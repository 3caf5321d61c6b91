/*
 * Keeps a vertical list of message views in step with the MessageCenter's observable message list.
 * On initialize it registers a change listener, adds a view for each existing message, and binds a
 * placeholder so it shows only while the list is empty. Added messages get a view loaded through
 * SystemViewLoader, and removed ones are found by node id.
 */
package com.obletor.app.ui.controller.messages;

import com.google.inject.Inject;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class MessageCenterController extends StageController
{
    @FXML private Pane noMessagesLabel;

    @FXML private VBox requestList;

    @FXML private Button closeButton;

    private final MessageCenter messageCenter;
    private final SystemViewLoader viewLoader;

    @Inject
    public MessageCenterController(MessageCenter messageCenter, SystemViewLoader viewLoader, StageControl stageControl)
    {
        super(stageControl);
        this.messageCenter = messageCenter;
        this.viewLoader = viewLoader;
    }

    /**
     * The listener is registered before the existing messages are copied in. A message added
     * between these two steps would reach the listener and also be picked up by the loop.
     */
    @FXML
    public void initialize()
    {
        ObservableList<MusicianMessage> messages = this.messageCenter.messages();
        messages.addListener(this::handleChange);

        for (MusicianMessage request : messages)
        {
            addItem(request);
        }

        // Size 0 makes 1 > size true, which shows the placeholder; any message hides it. Binding
        // managed to visible stops the hidden placeholder from taking up space in the layout.
        this.noMessagesLabel.visibleProperty().bind(Bindings.greaterThan(1, Bindings.size(messages)));
        this.noMessagesLabel.managedProperty().bind(this.noMessagesLabel.visibleProperty());
    }

    @FXML
    public void close()
    {
        this.closeWindow();
    }


    /**
     * Each step of change.next() can report both added and removed items, and within a step the
     * added items are handled first.
     */
    private void handleChange(ListChangeListener.Change<? extends MusicianMessage> change)
    {
        while(change.next())
        {
            for (MusicianMessage addedItem : change.getAddedSubList())
            {
                addItem(addedItem);
            }

            for (MusicianMessage removedItem : change.getRemoved())
            {
                removeItem(removedItem);
            }
        }
    }

    /**
     * Each loaded view gets this controller's close method as a callback, so buttons inside a
     * message can close the whole message center.
     */
    private void addItem(MusicianMessage addedItem)
    {
        ViewResource<BorderPane, MessageController> requestView = viewLoader.loadRequestView(addedItem);
        requestView.getController().setCloseMessageCenter(this::close);
        this.requestList.getChildren().add(requestView.getRoot());
    }

    /**
     * lookup searches the list and its descendants for a node whose id equals the message id and
     * returns the first match. This relies on the loaded view carrying that id. If nothing matches
     * it returns null, and removing null leaves the children unchanged.
     */
    private void removeItem(MusicianMessage removedItem)
    {
        Node removedNode = this.requestList.lookup("#" + removedItem.getId());
        this.requestList.getChildren().remove(removedNode);
    }
}
