/*
 * Drives a peer video chat panel. setMusician creates the chat session and binds each button's and
 * view's visibility to the session status. Status changes then update the label and, on
 * DISCONNECTED, run the closer callback. setMusician must run after FXML injection and before
 * makeOutgoingCall, configureIncomingCall or any button handler, because all of these use
 * chatSession.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.obletor.app.chat.session.ChatSession;
import com.obletor.app.chat.session.ChatSessions;
import com.obletor.app.chat.session.ChatStatus;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.util.ExtraBindings;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class PeerChatController {

	@FXML
	private Label statusMessage;
	@FXML
	private ImageView selfView;
	@FXML
	private ImageView chatView;
	@FXML
	private Node hangUp;
	@FXML
	private Node accept;
	@FXML
	private Node close;
	
	private final ChatSessions chatSessions;
	/**
	 * Defaults to a no-op, so runCloser does nothing until setCloser supplies a real action.
	 */
	private Runnable closer = () -> {};
	private ChatSession chatSession;
	
	/**
	 * Each format has one %s that is filled with the musician's name. createStatusMessage needs an
	 * entry here for every status it receives.
	 */
	private static final Map<ChatStatus, String> STATUS_MESSAGES = new HashMap<>();
	
	static {
		STATUS_MESSAGES.put(ChatStatus.DISCONNECTED, "Disconnected from %s");
		STATUS_MESSAGES.put(ChatStatus.CONNECTING, "Calling %s...");
		STATUS_MESSAGES.put(ChatStatus.CONNECTED, "In Call: %s");
		STATUS_MESSAGES.put(ChatStatus.INCOMING_CALL, "%s Calling...");
	}

	@Inject
	public PeerChatController(ChatSessions chatSessions) {
		this.chatSessions = chatSessions;
	}
	
	public void setMusician(Musician musician) {
		
		chatSession = chatSessions.createChatSession(musician, selfView, chatView);

		bindVisibleToChatStatus(close, ChatStatus.DISCONNECTED);
		bindVisibleToChatStatus(hangUp, ChatStatus.CONNECTING, ChatStatus.CONNECTED, ChatStatus.INCOMING_CALL);
		bindVisibleToChatStatus(accept, ChatStatus.INCOMING_CALL);
		bindVisibleToChatStatus(chatView, ChatStatus.CONNECTED);
		
		// selfView is shown exactly when chatView is hidden, which is every status except
		// CONNECTED. Binding managed to visible makes a hidden view give up its layout space.
		selfView.visibleProperty().bind(chatView.visibleProperty().not());
		selfView.managedProperty().bind(selfView.visibleProperty());

		chatView.managedProperty().bind(chatView.visibleProperty());
		
		chatSession.chatStatus().addListener( (observable, oldValue, newValue) -> {
			if (newValue == ChatStatus.DISCONNECTED) {
				runCloser();
			}
		});

		// The label is set once here because the listener below fires only on later changes.
		statusMessage.setText(createStatusMessage(chatSession.chatStatus().get(), musician));
		
		chatSession.chatStatus().addListener( (observable, oldValue, newValue) -> {
			statusMessage.setText(createStatusMessage(newValue, musician));
		});
	}
	
	/**
	 * For example, INCOMING_CALL for a musician named Sam gives "Sam Calling...".
	 */
	private String createStatusMessage(ChatStatus status, Musician musician) {
		return String.format(STATUS_MESSAGES.get(status), musician.getName());
	}

	public void makeOutgoingCall() {
		chatSession.sendChatRequest();
	}
	
	public void configureIncomingCall() {
		chatSession.receiveChatConnectRequest();
	}
	
	@FXML
	public void hangUp() {
		chatSession.userDisconnect();
	}
	
	@FXML
	public void accept() {
		chatSession.acceptIncomingCall();
	}
	
	@FXML
	public void close() {
		chatSession.userDisconnect();
		runCloser();
	}
	
	public void setCloser(Runnable closer) {
		this.closer = closer;
	}
	
	private void runCloser() {
		closer.run();
	}
	
	/**
	 * Visibility is bound to a boolean computed from the session status and the given values.
	 * Managed follows visible, so hidden controls take no space.
	 */
	private void bindVisibleToChatStatus(Node node, ChatStatus firstValue, ChatStatus ... additionalValues) {
		node.visibleProperty().bind(ExtraBindings.bindValueIn(chatSession.chatStatus(), firstValue, additionalValues));
		node.managedProperty().bind(node.visibleProperty());
	}
	
}
