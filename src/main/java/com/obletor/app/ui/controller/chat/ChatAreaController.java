/*
 * Keeps at most one peer chat view per musician id inside the chat area VBox, creating it on first
 * use and reusing it afterwards. Both public entry points go through loadPeerChatView, which
 * caches by musician id, and then tell the view's controller to place an outgoing call or set up
 * an incoming one. Each created view gets a closer that removes it from both the cache and the
 * VBox, so a later call for the same musician builds a fresh view.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

@Singleton
public class ChatAreaController {


    private final SystemViewLoader viewLoader;
    /**
     * Entries are added only through computeIfAbsent and removed only by a view's closer.
     */
    private final Map<String, ViewResource<AnchorPane, PeerChatController>> loadedViews;
    private @FXML VBox chatArea;

    @Inject
    public ChatAreaController(SystemViewLoader viewLoader) {
        loadedViews = new ConcurrentHashMap<>();
        this.viewLoader = viewLoader;
    }


    public void openPeerChatViewForOutgoingCall(Musician musician) {
        loadPeerChatView(musician);
        ViewResource<AnchorPane, PeerChatController> peerChatView = loadPeerChatView(musician);
        PeerChatController controller = peerChatView.getController();
        controller.makeOutgoingCall();
    }

    public void openPeerChatViewForIncomingCall(Musician musician) {
        ViewResource<AnchorPane, PeerChatController> peerChatView = loadPeerChatView(musician);
        PeerChatController controller = peerChatView.getController();
        controller.configureIncomingCall();
    }


    private ViewResource<AnchorPane, PeerChatController> loadPeerChatView(Musician musician) {
        // computeIfAbsent returns the existing view for a known musician id instead of loading a
        // second one. The whole musician object, not just the id, is passed on to the loader.
        return loadedViews.computeIfAbsent(musician.getId(), (musicianId) -> createNewChatView(musician));
    }

    private ViewResource<AnchorPane, PeerChatController> createNewChatView(Musician musician) {

        ViewResource<AnchorPane, PeerChatController> loadedView = viewLoader.loadPeerVideoChat(musician);

        ObservableList<Node> children = chatArea.getChildren();
        Pane root = loadedView.getRoot();

        //remove the view when the chat is ended
        loadedView.getController().setCloser(() -> {
            loadedViews.remove(musician.getId());
            children.remove(root);
        });

        // The root is added to the VBox before the view is cached, so chatArea must already be
        // injected by FXML when this runs.
        children.add(root);

        return loadedView;

    }

}
