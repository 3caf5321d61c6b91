/*
 * Binds the shared user-message storage to inbox.json, so loading, saving and migration all come
 * from UserMessageStorage, with profile control resolved lazily through a Guice provider.
 */
package com.obletor.app.storage.messages;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.storage.common.FileService;

/**
 * Stores and retrieves the inbound messages to the user.
 */
public class InboundMessageStorage extends UserMessageStorage {

    @Inject
    public InboundMessageStorage(FileService fileService, Provider<ProfileControl> profileControl) {
        super("inbox.json", fileService, profileControl);
    }

}
