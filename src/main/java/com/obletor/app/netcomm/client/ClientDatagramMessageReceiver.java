/*
 * Client-side datagram receiver that passes the message factory and crypto service to the
 * DatagramMessageReceiver base and supplies its hooks. Those hooks forward received messages to
 * ClientMessageProcessor, accept a message only when the UDP session held by the server session
 * matches its session and user ids, and log and close the channel on any error.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.obletor.app.netcomm.msg.common.ClientMessageProcessor;
import com.obletor.app.netcomm.peer.sessions.ServerUdpSession;
import com.obletor.app.session.ServerSession;
import com.obletor.core.netcomm.DatagramMessageReceiver;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.ReceiveMessage;

import io.netty.channel.ChannelHandlerContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ClientDatagramMessageReceiver extends DatagramMessageReceiver {

  private final ClientMessageProcessor messageProcessor;
  private final ServerSession httpSession;

  @Inject
  public ClientDatagramMessageReceiver(
      ClientMessageProcessor messageProcessor,
      ClientMessageFactory messageFactory,
      ServerSession httpSession,
      CryptoService cryptoService) {
    super(messageFactory, cryptoService);
    this.messageProcessor = messageProcessor;
    this.httpSession = httpSession;
  }

  @Override
  protected void processMessage(ReceiveMessage receiveMessage) {
    messageProcessor.processMessage(receiveMessage);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
    log.error("Received exception while processing message.", cause);
    context.close();
  }

  @Override
  protected boolean validateSession(String sessionId, String userId) {
    // The UDP session is fetched from the server session on every check, so it reflects whichever
    // one is current at that moment.
    ServerUdpSession udpSession = httpSession.getUdpSession();
    if (udpSession.isValidFor(sessionId, userId)) {
      return true;
    }
    // The rejected ids are logged at warn level, and false is returned so the caller can reject
    // the message.
    log.warn("Server udp session not valid for sessionId={} and userId={}", sessionId, userId);
    return false;
  }
}
