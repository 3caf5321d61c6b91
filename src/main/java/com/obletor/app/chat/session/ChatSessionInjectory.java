/*
 * Builds ChatSession instances with their dependencies, giving each new session its own
 * ChatTransmitService bound to the same musician.
 */
package com.obletor.app.chat.session;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.controller.chat.ChatAudioControlInjectory;
import com.obletor.app.ui.controller.chat.ChatVideoControlInjectory;

import javafx.scene.image.ImageView;

@Singleton
public class ChatSessionInjectory {

  /**
   * Providers defer lookup until createChatSession; ChatSessions takes this class in its own
   * constructor, so the Provider keeps the two constructors from depending on each other directly.
   */
  private final Provider<ChatSessions> chatSessionsProvider;
  private final Provider<ProfileStore> profileStoreProvider;
  private final Provider<ChatVideoControlInjectory> videoControlInjectoryProvider;
  private final Provider<ChatAudioControlInjectory> audioControlInjectoryProvider;
  private final ChatTransmitServiceInjectory chatTransmitServiceInjectory;

  @Inject
  public ChatSessionInjectory(Provider<ChatSessions> chatSessionsProvider,
                    Provider<ProfileStore> profileStoreProvider,
                    Provider<ChatVideoControlInjectory> videoControlInjectoryProvider,
                    Provider<ChatAudioControlInjectory> audioControlInjectoryProvider,
                    ChatTransmitServiceInjectory chatTransmitServiceInjectory) {

    this.chatSessionsProvider = chatSessionsProvider;
    this.profileStoreProvider = profileStoreProvider;
    this.videoControlInjectoryProvider = videoControlInjectoryProvider;
    this.audioControlInjectoryProvider = audioControlInjectoryProvider;
    this.chatTransmitServiceInjectory = chatTransmitServiceInjectory;
  }

  /**
   * Each call makes fresh provider lookups and a new transmit service, and constructing the
   * session starts its video and audio controls at once. When called from
   * ChatSessions.createChatSession, the result is registered under the musician's id.
   */
  public ChatSession createChatSession(Musician musician, ImageView selfView, ImageView chatView) {
    return new ChatSession(musician, selfView, chatView,
        chatSessionsProvider.get(),
        profileStoreProvider.get(),
        videoControlInjectoryProvider.get(),
        audioControlInjectoryProvider.get(),
        chatTransmitServiceInjectory.createChatTransmitService(musician));
  }
}
