package com.obletor.core.netcomm.msg;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * Represents a message with a request/response exchange pattern where the message requires a
 * response before the message send is complete. Concrete implementations should be created for
 * every type of message that involves a request/response sequence. This message encapsulates the
 * process to run when a received message of this type is complete.
 */
public abstract class RequestResponseMessage extends RemoteMessage {

    /**
     * Unlike ReceiveMessage, process returns a result dto instead of nothing.
     */
    public RequestResponseMessage(MessageConfig messageConfig) {
        super(messageConfig);
    }

    /**
     * Processes this request message and returns a response.
     * 
     * @return A response.
     */
    public abstract RetrieveResultDto<?> process();

    /**
     * Whether this message requires authentication to process.
     * 
     * @return true if authentication is required, otherwise false.
     */
    public abstract boolean requiresAuthentication();

    /** Captures user id of the now authenticated user */
    public void setAuthenticatedUser(String userId) {
        // This default throws. Any subclass whose requiresAuthentication returns true must
        // override it to store the user id.
        throw new RuntimeException(
                "Message requires authentication but does not capture user id");
    }
}
