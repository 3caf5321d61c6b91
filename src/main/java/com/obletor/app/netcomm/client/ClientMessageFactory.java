/*
 * Ties each client message type constant to the concrete message class that represents it, and
 * hands that table, together with an injected MessageCreator, to the MessageFactory base class,
 * which does the actual creation work. ClientDatagramMessageReceiver passes this factory to its
 * DatagramMessageReceiver superclass, so this table determines which classes incoming client
 * messages can become. The kinds covered are takes, parts, tracks, track parts, project updates
 * and the sync handshake, arrangements and their steps, comments, peer and host musician status,
 * connect invites, chat audio and video frames, a UDP ping response, and notifications for user
 * messages, licenses and project permissions.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.license.LicenseUpdateNotification;
import com.obletor.app.netcomm.msg.arrangement.ArrangementCreateMessage;
import com.obletor.app.netcomm.msg.arrangement.ArrangementDeleteMessage;
import com.obletor.app.netcomm.msg.arrangement.ArrangementStepCreateMessage;
import com.obletor.app.netcomm.msg.arrangement.ArrangementStepUpdateMessage;
import com.obletor.app.netcomm.msg.arrangement.ArrangementUpdateMessage;
import com.obletor.app.netcomm.msg.chat.ChatAudioFrameMessage;
import com.obletor.app.netcomm.msg.chat.ChatConnectAcceptMessage;
import com.obletor.app.netcomm.msg.chat.ChatConnectRequestMessage;
import com.obletor.app.netcomm.msg.chat.ChatDisconnectMessage;
import com.obletor.app.netcomm.msg.chat.ChatVideoFrameMessage;
import com.obletor.app.netcomm.msg.client.HostMusicianStatusReplyMessage;
import com.obletor.app.netcomm.msg.client.UdpPingResponseMessage;
import com.obletor.app.netcomm.msg.comment.CommentCreateMessage;
import com.obletor.app.netcomm.msg.comment.CommentDeleteMessage;
import com.obletor.app.netcomm.msg.comment.CommentUpdateMessage;
import com.obletor.app.netcomm.msg.connection.ConnectInviteAccepted;
import com.obletor.app.netcomm.msg.connection.ConnectInviteRequest;
import com.obletor.app.netcomm.msg.messages.ProjectPermissionsNotification;
import com.obletor.app.netcomm.msg.messages.UserMessagesNotification;
import com.obletor.app.netcomm.msg.part.PartCreateMessage;
import com.obletor.app.netcomm.msg.part.PartDeleteMessage;
import com.obletor.app.netcomm.msg.part.PartUpdateMessage;
import com.obletor.app.netcomm.msg.peer.PeerConnectRequestMessage;
import com.obletor.app.netcomm.msg.peer.PeerDisconnectMessage;
import com.obletor.app.netcomm.msg.peer.PeerMusicianStatusMessage;
import com.obletor.app.netcomm.msg.peer.PeerMusicianStatusReplyMessage;
import com.obletor.app.netcomm.msg.project.ProjectSyncEndRequestMessage;
import com.obletor.app.netcomm.msg.project.ProjectSyncEndResponseMessage;
import com.obletor.app.netcomm.msg.project.ProjectSyncStartRequestMessage;
import com.obletor.app.netcomm.msg.project.ProjectSyncStartResponseMessage;
import com.obletor.app.netcomm.msg.project.ProjectUpdateMessage;
import com.obletor.app.netcomm.msg.take.AudioTakeCreateMessage;
import com.obletor.app.netcomm.msg.take.AudioTakeDeleteMessage;
import com.obletor.app.netcomm.msg.take.AudioTakeUpdateMessage;
import com.obletor.app.netcomm.msg.take.MidiTakeCreateMessage;
import com.obletor.app.netcomm.msg.take.MidiTakeDeleteMessage;
import com.obletor.app.netcomm.msg.take.MidiTakeUpdateMessage;
import com.obletor.app.netcomm.msg.track.OwnerAudioTrackCreateMessage;
import com.obletor.app.netcomm.msg.track.OwnerAudioTrackDeleteMessage;
import com.obletor.app.netcomm.msg.track.OwnerAudioTrackUpdateMessage;
import com.obletor.app.netcomm.msg.track.OwnerMidiTrackCreateMessage;
import com.obletor.app.netcomm.msg.track.OwnerMidiTrackDeleteMessage;
import com.obletor.app.netcomm.msg.track.OwnerMidiTrackUpdateMessage;
import com.obletor.app.netcomm.msg.trackpart.AudioTrackPartCreateMessage;
import com.obletor.app.netcomm.msg.trackpart.AudioTrackPartUpdateMessage;
import com.obletor.app.netcomm.msg.trackpart.MidiTrackPartCreateMessage;
import com.obletor.app.netcomm.msg.trackpart.MidiTrackPartUpdateMessage;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageClasses;
import com.obletor.core.netcomm.msg.MessageCreator;
import com.obletor.core.netcomm.msg.MessageFactory;

/**
 * Singleton asks Guice for one instance per injector, so every class that injects this factory
 * shares it along with its MessageCreator. The type table itself is static and would be shared
 * even without this annotation, so the annotation governs only how often the constructor and its
 * super call run.
 */
@Singleton
public class ClientMessageFactory extends MessageFactory {

  /**
   * The table is built once, when the class is initialized, and the same object is passed by every
   * constructor call. It holds 48 entries. The AUDIO_TRACK and MIDI_TRACK keys map to the
   * Owner-prefixed track message classes, so changing which class such a key produces is done
   * here. Project sync start and end each have separate request and response entries, giving each
   * direction of the handshake its own class. To register another message type, add a put with its
   * ClientMessages key and class before build().
   */
  private static final MessageClasses<ClientMessages> clientMessages =
      MessageClasses.<ClientMessages>create()
          .put(ClientMessages.AUDIO_TAKE_CREATE, AudioTakeCreateMessage.class)
          .put(ClientMessages.AUDIO_TAKE_UPDATE, AudioTakeUpdateMessage.class)
          .put(ClientMessages.AUDIO_TAKE_DELETE, AudioTakeDeleteMessage.class)
          .put(ClientMessages.MIDI_TAKE_CREATE, MidiTakeCreateMessage.class)
          .put(ClientMessages.MIDI_TAKE_UPDATE, MidiTakeUpdateMessage.class)
          .put(ClientMessages.MIDI_TAKE_DELETE, MidiTakeDeleteMessage.class)
          .put(ClientMessages.PART_CREATE, PartCreateMessage.class)
          .put(ClientMessages.PART_UPDATE, PartUpdateMessage.class)
          .put(ClientMessages.PART_DELETE, PartDeleteMessage.class)
          .put(ClientMessages.AUDIO_TRACK_CREATE, OwnerAudioTrackCreateMessage.class)
          .put(ClientMessages.AUDIO_TRACK_UPDATE, OwnerAudioTrackUpdateMessage.class)
          .put(ClientMessages.AUDIO_TRACK_DELETE, OwnerAudioTrackDeleteMessage.class)
          .put(ClientMessages.MIDI_TRACK_CREATE, OwnerMidiTrackCreateMessage.class)
          .put(ClientMessages.MIDI_TRACK_UPDATE, OwnerMidiTrackUpdateMessage.class)
          .put(ClientMessages.MIDI_TRACK_DELETE, OwnerMidiTrackDeleteMessage.class)
          .put(ClientMessages.AUDIO_TRACK_PART_CREATE, AudioTrackPartCreateMessage.class)
          .put(ClientMessages.AUDIO_TRACK_PART_UPDATE, AudioTrackPartUpdateMessage.class)
          .put(ClientMessages.MIDI_TRACK_PART_CREATE, MidiTrackPartCreateMessage.class)
          .put(ClientMessages.MIDI_TRACK_PART_UPDATE, MidiTrackPartUpdateMessage.class)
          .put(ClientMessages.PROJECT_UPDATE, ProjectUpdateMessage.class)
          .put(ClientMessages.PROJECT_SYNC_START_REQUEST, ProjectSyncStartRequestMessage.class)
          .put(ClientMessages.PROJECT_SYNC_START_RESPONSE, ProjectSyncStartResponseMessage.class)
          .put(ClientMessages.PROJECT_SYNC_END_REQUEST, ProjectSyncEndRequestMessage.class)
          .put(ClientMessages.PROJECT_SYNC_END_RESPONSE, ProjectSyncEndResponseMessage.class)
          .put(ClientMessages.ARRANGEMENT_CREATE, ArrangementCreateMessage.class)
          .put(ClientMessages.ARRANGEMENT_UPDATE, ArrangementUpdateMessage.class)
          .put(ClientMessages.ARRANGEMENT_DELETE, ArrangementDeleteMessage.class)
          .put(ClientMessages.ARRANGEMENT_STEP_CREATE, ArrangementStepCreateMessage.class)
          .put(ClientMessages.ARRANGEMENT_STEP_UPDATE, ArrangementStepUpdateMessage.class)
          .put(ClientMessages.COMMENT_CREATE, CommentCreateMessage.class)
          .put(ClientMessages.COMMENT_UPDATE, CommentUpdateMessage.class)
          .put(ClientMessages.COMMENT_DELETE, CommentDeleteMessage.class)
          .put(ClientMessages.PEER_MUSICIAN_STATUS, PeerMusicianStatusMessage.class)
          .put(ClientMessages.PEER_MUSICIAN_STATUS_REPLY, PeerMusicianStatusReplyMessage.class)
          .put(ClientMessages.PEER_CONNECT_REQUEST, PeerConnectRequestMessage.class)
          .put(ClientMessages.PEER_DISCONNECT, PeerDisconnectMessage.class)
          .put(ClientMessages.HOST_MUSICIAN_STATUS_REPLY, HostMusicianStatusReplyMessage.class)
          .put(ClientMessages.UDP_CLIENT_PING_RESPONSE, UdpPingResponseMessage.class)
          .put(ClientMessages.CONNECT_INVITE_REQUEST, ConnectInviteRequest.class)
          .put(ClientMessages.CONNECT_INVITE_ACCEPTED, ConnectInviteAccepted.class)
          .put(ClientMessages.CHAT_VIDEO_FRAME, ChatVideoFrameMessage.class)
          .put(ClientMessages.CHAT_AUDIO_FRAME, ChatAudioFrameMessage.class)
          .put(ClientMessages.CHAT_CONNECT_REQUEST, ChatConnectRequestMessage.class)
          .put(ClientMessages.CHAT_CONNECT_ACCEPT, ChatConnectAcceptMessage.class)
          .put(ClientMessages.CHAT_DISCONNECT, ChatDisconnectMessage.class)
          .put(ClientMessages.USER_MESSAGES_NOTIFICATION, UserMessagesNotification.class)
          .put(ClientMessages.LICENSE_UPDATE_NOTIFICATION, LicenseUpdateNotification.class)
          .put(ClientMessages.PROJECT_PERMISSIONS_NOTIFICATION, ProjectPermissionsNotification.class)
          .build();

  /**
   * Guice supplies the MessageCreator; the message type table is never injected because it is
   * fixed by the static field above.
   */
  @Inject
  public ClientMessageFactory(MessageCreator messageCreator) {
    // Both arguments go straight to MessageFactory, and this subclass adds no behaviour beyond
    // selecting the client message table.
    super(messageCreator, clientMessages);
  }
}
