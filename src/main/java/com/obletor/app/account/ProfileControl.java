/*
 * Reads the stored profile once, at construction, and serves its user id and name. Because the
 * class is a singleton, later profile saves are not reflected, and the constructor throws if no
 * profile file exists.
 */
package com.obletor.app.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.account.UserProfile;

@Singleton
public class ProfileControl {
    private final String currentUserId;
    private final String profileName;

    @Inject
    public ProfileControl(ProfileStore profileStore) {
        UserProfile userProfile = profileStore.loadUserProfile();
        this.currentUserId = userProfile.getUserId();
        this.profileName = userProfile.getName();
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentProfileName() {
        return profileName;
    }
}
