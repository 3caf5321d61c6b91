package com.obletor.core.netcomm.msg;

/**
 * When these constants are registered through MessageClasses.Builder.put, the constant name is the
 * key matched against the header type, so renaming a constant changes the type string it accepts.
 */
public enum ClientMessages {
	/**
	 * User invites a client to a remote session. 
	 */
	PROJECT_INVITE_REQUEST,
	/**
	 * User accepts an invite to a remote session.
	 */
	PROJECT_INVITE_ACCEPT,
	/**
	 * User declines an invite to a remote session.
	 */
	PROJECT_INVITE_DECLINE,
	/**
	 * Notifies a client that an audio segment has been created and where to get it.
	 */
	AUDIO_TAKE_CREATE,
	/**
	 * Notify a client that audio segment has been modified and needs to be re-downloaded.
	 */
	AUDIO_TAKE_UPDATE,
	/**
	 * Notify a client that audio segment has been deleted.
	 */
	AUDIO_TAKE_DELETE,
	/**
     * Notifies a client that a midi segment has been created.
     */
	MIDI_TAKE_CREATE,
	/**
     * Notifies a client that a midi segment has been updated. 
     */
	MIDI_TAKE_UPDATE,
	/**
     * Notifies a client that a midi segment has been deleted. 
     */
	MIDI_TAKE_DELETE,
	/**
	 * Notifies a client that a part has been created.
	 */
	PART_CREATE,
	/**
	 * Notifies a client that a part has been updated.
	 */
	PART_UPDATE,
	/**
	 * Notifies a client that a part has been deleted. 
	 */
	PART_DELETE,
	/**
     * Notifies a client that an audio track has been created.
     */
    AUDIO_TRACK_CREATE,
    /**
     * Notifies a client that an audio track has been updated.
     */
    AUDIO_TRACK_UPDATE,
    /**
     * Notifies a client that an audio track has been deleted.
     */
    AUDIO_TRACK_DELETE,
    /**
     * Notifies a client that a MIDI track has been created.
     */
    MIDI_TRACK_CREATE,
    /**
     * Notifies a client that a MIDI track has been updated.
     */
    MIDI_TRACK_UPDATE,
    /**
     * Notifies the client that a MIDI track has been deleted.
     */
    MIDI_TRACK_DELETE,
    /**
     * Notifies a client that an audio track part was created.
     */
    AUDIO_TRACK_PART_CREATE,
    /**
     * Notifies a client that an audio track part was updated.
     */
    AUDIO_TRACK_PART_UPDATE,
    /**
     * Notifies a client that a MIDI track part was created.
     */
    MIDI_TRACK_PART_CREATE,
    /**
     * Notifies a client that a MIDI track part was updated.
     */
    MIDI_TRACK_PART_UPDATE,
    /**
     * Performs catch all update of a project.
     */
    PROJECT_UPDATE,
    /**
     * Client wants to being syncing locally with host.
     */
    PROJECT_SYNC_START_REQUEST,
    /**
     * Host allows client to start locally syncing.
     */
    PROJECT_SYNC_START_RESPONSE,
    /**
     * Client is done syncing locally with host.
     */
    PROJECT_SYNC_END_REQUEST,
    /**
     * Host allows client to end locally syncing process.
     */
    PROJECT_SYNC_END_RESPONSE,
    /**
     * Client can create an arrangement with a list of parts.
     */
    ARRANGEMENT_CREATE,
    /**
     * Clients can update the parts in an arrangement.
     */
    ARRANGEMENT_UPDATE,
    /**
     * Clients can delete an arrangement.
     */
    ARRANGEMENT_DELETE,
    /**
     * Clients can create a step that instructs the client to sync up to a take.
     */
    ARRANGEMENT_STEP_CREATE,
    /**
     * Clients can update an arrangement step.
     */
    ARRANGEMENT_STEP_UPDATE,
    /**
     * Clients can create a comment attached to a USX segment.
     */
    COMMENT_CREATE,
    /**
     * Clients can update a comment text.
     */
    COMMENT_UPDATE,
    /**
     * Clients can delete a comment.
     */
    COMMENT_DELETE,
    /**
     * Notifies the host that a peer musician wants to connect.
     */
    PEER_MUSICIAN_STATUS,
    PEER_MUSICIAN_STATUS_REPLY,
    /**
     * Client can request to connect to a peer.
     */
    PEER_CONNECT_REQUEST,
    /**
     * Clients can disconnect from a peer in real-time.
     */
    PEER_DISCONNECT,
    HOST_MUSICIAN_STATUS_REPLY,
    /**
     * Clients can request a connection to a chat user.
     */
    CHAT_CONNECT_REQUEST,
    /**
     * Clients can accept a chat request.
     */
    CHAT_CONNECT_ACCEPT,
    /**
     * Clients can disconnect from a chat.
     */
    CHAT_DISCONNECT,
    /**
     * Clients can send video frames to all participants.
     */
    CHAT_VIDEO_FRAME,
    /**
     * Clients can send audio frames to all participants.
     */
    CHAT_AUDIO_FRAME,
    /**
     * Clients can send invites to server users from within a remote session.
     */
    CONNECT_INVITE_REQUEST,
    /**
     * Clients can accept an invite to Connect.
     */
    CONNECT_INVITE_ACCEPTED,
    /**
     * Clients can respond to a UDP client ping with UDP.
     */
    UDP_CLIENT_PING_RESPONSE,
    USER_MESSAGES_NOTIFICATION,
    /**
     * Network message to notify a client that the logged in user
     * has applied a new plan.
     */
    LICENSE_UPDATE_NOTIFICATION,
    PROJECT_PERMISSIONS_NOTIFICATION,
}
