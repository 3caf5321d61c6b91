package com.obletor.app.sync;

import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.messages.ServerMessageDto;
import com.obletor.app.storage.messages.ServerMessageStorage;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Class to deliver messages to the server, messages requiring a response or a level of assurance
 * on delivery.
 */
@Slf4j
public abstract class ServerRequestDelivery<T, R extends RetrieveResultDto<?>> {
    /**
     * A stored message whose retry count has reached this value is logged as an error and dropped
     * on its next failed attempt, instead of being stored again.
     */
    private final int MAX_RETRIES = 3;

    private final ServerSession serverSession;
    private final ServerMessageStorage<T> serverMessageStorage;

    public ServerRequestDelivery(ServerSession serverSession,
                                 ServerMessageStorage<T> serverMessageStorage) {
        this.serverSession = serverSession;
        this.serverMessageStorage = serverMessageStorage;
        // Stored requests are replayed every time a session starts, so messages queued while
        // logged out are sent after login.
        serverSession.addSessionStartListener(s -> processStoredRequests());
    }

    /**
     * Process a message to the server. If it cannot be sent now, it is stored and retried when
     * a server session starts.
     */
    public synchronized void processMessage(T messageDto) {

        // If the user is not yet logged in or sending fails, store the message for later
        if (!serverSession.hasSession() || !process(messageDto)) {
            // The new message is appended to the full stored list, so messages queued earlier are
            // kept.
            processLater(messageDto);
        }
    }

    /**
     * Attempt to process requests that have been recorded on this machine in the case
     * they were unable to be processed earlier.
     */
    public synchronized void processStoredRequests() {
        List<ServerMessageDto<T>> serverMessages = serverMessageStorage.loadServerMessages();

        // Only messages that failed and are still under the retry limit go into this list. Saving
        // it replaces the stored list, so sent messages and those over the limit are removed. With
        // nothing stored, an empty list is saved.
        List<ServerMessageDto<T>> updateList = new ArrayList<>();
        for (ServerMessageDto<T> message : serverMessages) {
            T messageDto = message.getDto();
            if (!process(messageDto)) {
                // If the message has not reached its retry count, increment and store again
                if (message.getRetryCount() < MAX_RETRIES) {
                    ServerMessageDto<T> build =
                            ServerMessageDto.<T>builder()
                                    .dto(messageDto)
                                    .retryCount(message.getRetryCount() + 1)
                                    .build();
                    updateList.add(build);

                    log.warn("{}. Stored for retry.", getFailureMessage(messageDto));
                }
                else {
                    log.error("{}. Exceeded max retry attempts.", getFailureMessage(messageDto));
                }
            }
        }
        // Update the stored record with the result
        serverMessageStorage.saveServerMessages(updateList);
    }

    /**
     * Store the request so it can be processed later when the user is online.
     */
    private void processLater(T messageDto) {
        List<ServerMessageDto<T>> serverMessages = serverMessageStorage.loadServerMessages();
        List<ServerMessageDto<T>> updateList = new ArrayList<>(serverMessages);

        updateList.add(ServerMessageDto.<T>builder().dto(messageDto).build());
        serverMessageStorage.saveServerMessages(updateList);
    }

    /**
     * Send the message, logging any error and reporting it as a failure.
     */
    private boolean process(T dto) {
        // Any Throwable from sendMessage becomes false, so one failing message does not stop the
        // loop over stored messages.
        try {
            return sendMessage(dto);
        } catch (Throwable t) {
            log.error(getFailureMessage(dto) + ". Error occurred while sending message.", t);
            return false;
        }
    }

    /**
     * Return true when delivered. False makes the caller store the message or count a retry.
     */
    protected abstract boolean sendMessage(T dto);

    protected abstract String getFailureMessage(T dto);
}
