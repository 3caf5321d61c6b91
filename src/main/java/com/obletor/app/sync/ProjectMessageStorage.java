/*
 * Groups the invite request and invite response stores so that one call initialises both.
 * initialize prepares the request store first, then the response store.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.storage.messages.ProjectInviteRequestStorage;
import com.obletor.app.storage.messages.ProjectInviteResponseStorage;

@Singleton
public class ProjectMessageStorage {
    private final ProjectInviteRequestStorage inviteRequestStorage;
    private final ProjectInviteResponseStorage inviteResponseStorage;

    @Inject
    public ProjectMessageStorage(ProjectInviteRequestStorage inviteRequestStorage,
                                 ProjectInviteResponseStorage inviteResponseStorage) {
        this.inviteRequestStorage = inviteRequestStorage;
        this.inviteResponseStorage = inviteResponseStorage;
    }

    public void initialize() {
        inviteRequestStorage.initialize();
        inviteResponseStorage.initialize();
    }
}
