package com.obletor.app.chat.session;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.musician.Musician;

import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.ImageView;

@Singleton
public class ChatSessions {

  private final ChatSessionInjectory chatSessionInjectory;
  private final ConcurrentHashMap<String, ChatSession> chatSessions = new ConcurrentHashMap<>();

  @Inject
  public ChatSessions(ChatSessionInjectory chatSessionInjectory) {
    this.chatSessionInjectory = chatSessionInjectory;
  }

  /**
   * Create a closable chat session.
   *
   * @param musician the musician object pertaining to the chat session.
   * @param selfView the self video display component.
   * @param chatView the chat partner video display component.
   * @return the ChatSession created.
   */
  public ChatSession createChatSession(Musician musician, ImageView selfView, ImageView chatView) {
    ChatSession chatSession = chatSessionInjectory.createChatSession(musician, selfView, chatView);
    // A second session for the same musician id replaces the first in the map. The replaced
    // session is not disconnected here.
    chatSessions.put(musician.getId(), chatSession);

    return chatSession;
  }

  /**
   * Remove the chat session. Note that the session must be disconnected prior to removal in order
   * to properly close the session.
   *
   * @param userId the userId of the remote chat partner in the session.
   */
  public void closeSession(String userId) {
    // This only removes the entry and does not disconnect. ChatSession.closeSession calls it
    // itself.
    chatSessions.remove(userId);
  }

  /**
   * @param musician The musician object identifying the chat partner.
   * @return A chat session object corresponding to the musician identified. Can be null.
   */
  public ChatSession getSession(Musician musician) {
    return this.chatSessions.get(musician.getId());
  }

  /**
   * Disconnect and remove all chat sessions.
   */
  public void shutdown() {
    // Each entry is removed before systemDisconnect, so the session's own closeSession call finds
    // nothing left to remove. The ConcurrentHashMap key view tolerates removal during iteration.
    chatSessions.keySet().forEach(id -> chatSessions.remove(id).systemDisconnect());
  }
}
