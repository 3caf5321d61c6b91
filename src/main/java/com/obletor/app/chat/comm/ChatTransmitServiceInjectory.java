/*
 * Creates one ChatTransmitService per chat partner, asking the provider for PeerComm at each call
 * rather than when this singleton is built.
 */
package com.obletor.app.chat.comm;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.peer.connect.PeerComm;

@Singleton
public class ChatTransmitServiceInjectory {

  private final Provider<PeerComm> peerCommProvider;

  @Inject
  public ChatTransmitServiceInjectory(Provider<PeerComm> peerCommProvider) {
    this.peerCommProvider = peerCommProvider;
  }

  public ChatTransmitService createChatTransmitService(Musician musician) {
    return new ChatTransmitService(musician, peerCommProvider.get());
  }
}
