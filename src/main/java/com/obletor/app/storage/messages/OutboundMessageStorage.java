/*
 * Points the shared user-message storage at outbox.json, so outbound messages use the same JSON
 * format and migration path as the inbox but live in a separate file.
 */
package com.obletor.app.storage.messages;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.storage.common.FileService;

/**
 * Stores and retrieves the outbound messages from the user.
 */
public class OutboundMessageStorage extends UserMessageStorage {

    @Inject
    public OutboundMessageStorage(FileService fileService, Provider<ProfileControl>
        profileControlProvider) {
        super("outbox.json", fileService, profileControlProvider);
    }
}
