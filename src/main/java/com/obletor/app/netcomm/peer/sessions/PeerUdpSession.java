/*
 * Holds the state of one UDP session with a peer and handles each incoming datagram by its type
 * byte. Outgoing messages go through the writer, which buffers chunks, releases them when ready
 * and finds lost ones to resend. Incoming chunks go through the reader: each one is acked, and
 * completed chunks are passed up the pipeline. The sync object is fed SYNC_ACK replies and reports
 * connection state. Every reply built here is encrypted under the session id. Sync and ping
 * packets are built and returned unsent, and endSession passes the id to the owner's callback.
 */
package com.obletor.app.netcomm.peer.sessions;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.netcomm.common.PeerPingReceiver;
import com.obletor.app.netcomm.peer.chunking.MessageChunk;
import com.obletor.app.netcomm.peer.chunking.MessageChunkAck;
import com.obletor.app.netcomm.peer.chunking.PeerMessageReader;
import com.obletor.app.netcomm.peer.chunking.PeerMessageReaderInjectory;
import com.obletor.app.netcomm.peer.chunking.PeerMessageWriter;
import com.obletor.app.netcomm.peer.chunking.PeerMessageWriterInjectory;
import com.obletor.app.netcomm.peer.handlers.PeerMessage;
import com.obletor.app.netcomm.peer.sync.PeerSync;
import com.obletor.app.netcomm.peer.sync.SyncAckMessage;
import com.obletor.app.netcomm.peer.sync.SyncMessage;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.udp.PingAckMessage;
import com.obletor.core.netcomm.udp.PingMessage;
import com.obletor.core.util.SystemTime;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PeerUdpSession implements UdpSession {
    /**
     * Wall-clock millis taken from the injected SystemTime when the session is built, and returned
     * by getCreateTime.
     */
    private final long createTime;
    private final InetSocketAddress socketAddress;
    // Func<sessionId>
    private Consumer<String> endSessionCallback;
    private final String sessionId;
    private final String userId;
    private final SystemTime systemTime;
    /**
     * Obtained once, in the constructor, from the factory keyed by this session's id; incoming
     * chunks go to it and completed ones are drained from it.
     */
    private final PeerMessageReader peerMessageReader;
    private final PeerMessageWriter peerMessageWriter;
    /**
     * Told this session's id at construction; it is fed SYNC_ACKs and asked for the sync period,
     * the connection state and new SYNC messages.
     */
    private final PeerSync peerSync;
    private ProfileControl profileControl;
    private PeerPingReceiver pingReceiver;
    private CryptoService cryptoService;

    /**
     * The reader and writer are requested from their factories with the session id, and peerSync
     * is told the id last, after every field is set.
     */
    @Inject
    public PeerUdpSession(String sessionId, String userId,
                          InetSocketAddress socketAddress,
                          Consumer<String> endSessionCallback,
                          PeerMessageReaderInjectory peerMessageReaderInjectory,
                          PeerMessageWriterInjectory peerMessageWriterInjectory,
                          PeerSync peerSync,
                          ProfileControl profileControl,
                          PeerPingReceiver pingReceiver,
                          SystemTime systemTime,
                          CryptoService cryptoService) {
        this.sessionId = sessionId;
        this.userId  = userId;
        this.socketAddress = socketAddress;
        this.endSessionCallback = endSessionCallback;
        this.peerMessageReader = peerMessageReaderInjectory.createPeerMessageReader(sessionId);
        this.peerMessageWriter = peerMessageWriterInjectory.createPeerMessageWriter(sessionId);
        this.peerSync = peerSync;
        this.profileControl = profileControl;
        this.pingReceiver = pingReceiver;
        this.systemTime = systemTime;
        this.cryptoService = cryptoService;

        this.createTime = systemTime.currentTimeMillis();

        peerSync.setSessionId(sessionId);
    }

    /**
     * Builds an instance with no collaborators: sessionId, userId, reader, writer, sync and clock
     * are null and createTime is 0, so the delegating methods cannot run on it.
     */
    PeerUdpSession() {
        this.sessionId = null;
        this.userId  = null;
        this.socketAddress = null;
        this.peerMessageReader = null;
        this.peerMessageWriter = null;
        this.peerSync = null;
        this.systemTime = null;
        this.createTime = 0L;
    }

    public long getPeerSyncPeriod() {
        return peerSync.getSyncPeriod();
    }

    public boolean isConnected() {
        return peerSync.isConnected();
    }

    public void bufferChunksForWrite(PeerMessage peerMessage) {
        peerMessageWriter.bufferChunksForWrite(peerMessage);
    }

    /**
     * Chunks the writer has released for sending; nothing is sent here, the caller writes them.
     */
    public Stream<MessageChunk> getReadyToSend() {
        return peerMessageWriter.getReadyToSend();
    }

    public void receiveAck(MessageChunkAck receivedAck) {
        peerMessageWriter.receiveAck(receivedAck);
    }

    public Stream<MessageChunk> findMessageForRetry() {
        return peerMessageWriter.findMessageForRetry();
    }

    /**
     * Records a received chunk and returns the ack that processSessionDatagram sends back to the
     * sender.
     */
    public MessageChunkAck receiveMessageChunk(MessageChunk messageChunk) {
        return peerMessageReader.receiveMessageChunk(messageChunk);
    }

    public Stream<MessageChunk> getReadyToProcess() {
        return peerMessageReader.getReadyToProcess();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public void receiveSyncAckMessage(SyncAckMessage syncAck) {
        peerSync.receiveSyncAckMessage(syncAck);
    }

    public long getSendTimeOfLastAckedSync() {
        return peerSync.getSendTimeOfLastAckedSync();
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Always true for a peer session built with its collaborators.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Both ids must match by content; a null argument makes contentEquals throw
     * NullPointerException.
     */
    @Override
    public boolean isValidFor(String sessionId, String userId) {
        return this.sessionId.contentEquals(sessionId) && this.userId.contentEquals(userId);
    }

    @Override
    public void processSessionDatagram(ChannelHandlerContext ctx, InetSocketAddress sender, ByteBuf packetContent) {
        // The type is read with an absolute getByte at offset 32, which leaves the reader index
        // untouched, so each message constructor below gets the same unread buffer.
        DatagramMessageType type = DatagramMessageType.valueOf(packetContent.getByte(32));

        switch (type) {
            case CHUNK:
                // The chunk is stamped with its arrival time from SystemTime.
                MessageChunk messageChunk = new MessageChunk(packetContent, systemTime.currentTimeMillis());

                MessageChunkAck messageChunkAck = receiveMessageChunk(messageChunk);

                // The ack goes back to the address the chunk came from, which need not be the
                // stored socketAddress, and it is sent before any completed chunks are passed on.
                sendMessage(ctx, sender, messageChunkAck.getByteBuf());

                // Only after the reader has taken this chunk can it report newly completed chunks;
                // firing them from this context hands them to the inbound handlers after this one.
                Stream<MessageChunk> chunks = getReadyToProcess();

                chunks.forEach(chunk -> {
                    // mark the read index so the following handlers can use the ByteBuf like a new buffer
                    chunk.getByteBuf().markReaderIndex();
                    // let the inbound handlers get the message added to these chunks
                    ctx.fireChannelRead(chunk);
                });

                break;
            case CHUNK_ACK:
                MessageChunkAck receivedAck = new MessageChunkAck(packetContent);

                // The ack is recorded before the writer is asked for ready chunks, so any chunk it
                // releases as a result goes out to the acking peer in this same pass.
                receiveAck(receivedAck);

                getReadyToSend()
                        .forEach(chunk -> sendMessage(ctx, sender, chunk.getByteBuf()));


                break;
            case SYNC:
                // A SYNC only gets a reply and peerSync is not updated; the ack echoes the peer's
                // session id and sequence with the local user's id, so SYNC sequence 7 is answered
                // by SYNC_ACK sequence 7.
                SyncMessage syncMessage = new SyncMessage(packetContent, systemTime.currentTimeMillis());

                log.debug("Received SYNC session={} sequence={}", syncMessage.getSessionId(), syncMessage.getSequence());

                // answer the received sync with an ack
                SyncAckMessage syncAckMessage = SyncAckMessage.builder()
                        .userId(profileControl.getCurrentUserId())
                        .sessionId(syncMessage.getSessionId())
                        .sequence(syncMessage.getSequence())
                        .build();

                sendMessage(ctx, sender, syncAckMessage.getByteBuf());

                break;
            case SYNC_ACK:
                SyncAckMessage syncAckReceive = new SyncAckMessage(packetContent);

                log.debug("Received SYNC_ACK session={} sequence={}", syncAckReceive.getSessionId(), syncAckReceive.getSequence());

                // peerSync is updated first, then lost chunks are resent, and only then are new
                // ready chunks sent, so retries go out ahead of fresh data.
                receiveSyncAckMessage(syncAckReceive);

                // if the messages were lost, then we will attempt to resend
                findMessageForRetry().forEach(resendChunk -> {
                            sendMessage(ctx, sender, resendChunk.getByteBuf());
                            log.debug("Resent session={} sequence={} chunk={}/{}",
                                    resendChunk.getSessionId(),
                                    resendChunk.getSequence(),
                                    resendChunk.getChunkNumber(),
                                    resendChunk.getTotalChunks());
                        }
                );

                getReadyToSend().forEach(chunk -> {
                    sendMessage(ctx, sender, chunk.getByteBuf());
                    log.debug("Sent session={} sequence={} chunk={}/{}",
                            chunk.getSessionId(),
                            chunk.getSequence(),
                            chunk.getChunkNumber(),
                            chunk.getTotalChunks());
                });

                break;
            case PING:
                PingMessage pingMessage = new PingMessage(packetContent);
                // The ping's info is copied with this host's receive time added, and the ack
                // echoes the ping's session id and sequence.
                PingDto pingInfo = pingMessage.getPingInfo().toBuilder().receivedTimestamp(systemTime.currentTimeMillis()).build();

                PingAckMessage pingAckMessage = PingAckMessage.builder()
                        .sessionId(pingMessage.getSessionId())
                        .userId(profileControl.getCurrentUserId())
                        .sequence(pingMessage.getSequence())
                        .pingInfo(pingInfo)
                        .build();

                // The ack goes through sendMessage, so it is encrypted like every other peer
                // reply.
                sendMessage(ctx, sender, pingAckMessage.getByteBuf());
                break;
            case PING_ACK:
                PingAckMessage pingAckReceive = new PingAckMessage(packetContent);
                // The return time is stamped on arrival, so the DTO carries sent, received and
                // returned times, for example 1000, 1040 and 1090, before it reaches the ping
                // receiver.
                PingDto pingDto = pingAckReceive.getPingInfo().toBuilder().returnedTimestamp(systemTime.currentTimeMillis()).build();
                pingReceiver.receivePing(pingDto);
                break;
            // Any other type is ignored.
            default:
                break;
        }
    }

    /**
     * Each reply is encrypted under this session's id; writing through the channel rather than ctx
     * starts at the tail of the pipeline, so every outbound handler sees the packet.
     */
    private void sendMessage(ChannelHandlerContext ctx, InetSocketAddress recipient, ByteBuf messageBuffer) {
        ByteBuf signedDatagram = cryptoService.encryptMessage(sessionId, messageBuffer);
        DatagramPacket datagramMessage = new DatagramPacket(signedDatagram, recipient);
        ctx.channel().writeAndFlush(datagramMessage);
    }

    /**
     * Asks peerSync for the next SYNC, encrypts it and addresses it to the stored peer address;
     * the packet is returned for the caller to write.
     */
    public DatagramPacket generateSyncDatagram() {
        SyncMessage syncMessage = peerSync.generateSyncMessage();
        log.debug("Sending SYNC for session={} sequence={}", syncMessage.getSessionId(), syncMessage.getSequence());
        ByteBuf signedDatagram = cryptoService.encryptMessage(sessionId, syncMessage.getByteBuf());
        DatagramPacket syncDatagram = new DatagramPacket(signedDatagram, socketAddress);
        return syncDatagram;
    }

    /**
     * The ping is addressed to the stored peer address; publicHost and publicPort record that
     * address as seen from here, and sentTimestamp starts the round trip that a PING_ACK closes.
     */
    public DatagramPacket generatePingDatagram(String pingId, int sequence, int payloadSize) {
        InetSocketAddress remoteAddress = getSocketAddress();

        PingDto pingInfo = PingDto.builder()
                .id(pingId)
                .sentTimestamp(systemTime.currentTimeMillis())
                .publicHost(remoteAddress.getHostString())
                .publicPort(remoteAddress.getPort())
                .payloadSize(payloadSize)
                .build();

        PingMessage pingMessage = PingMessage.create()
                .pingInfo(pingInfo)
                .sequence(sequence)
                .sessionId(getSessionId())
                .userId(profileControl.getCurrentUserId())
                .build();

        ByteBuf pingMessageBuffer = cryptoService.encryptMessage(sessionId, pingMessage.getByteBuf());
        DatagramPacket datagram = new DatagramPacket(pingMessageBuffer, remoteAddress);
        return datagram;
    }

    /**
     * The listener is set on this session's ping receiver, which processSessionDatagram feeds with
     * each PING_ACK's PingDto.
     */
    public void setPingListener(Consumer<PingDto> pingListener) {
        pingReceiver.setListener(pingListener);
    }

    /**
     * When the session was created by PeerUdpSessions.startSession, this callback removes it from
     * that registry by id.
     */
    public void endSession() {
        endSessionCallback.accept(sessionId);
    }
}
