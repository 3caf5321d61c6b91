package com.obletor.app.account;

import com.obletor.app.model.account.UserProfile;
import com.obletor.core.dto.account.UserProfileDto;

/**
 * Creates UserProfile objects: empty, with only an id, or filled from a UserProfileDto.
 */
public class UserProfileFactory {
    public UserProfile createUserProfile() {
        return new UserProfile();
    }

    public UserProfile createUserProfile(String id) {
        return new UserProfile(id);
    }

    /**
     * Copies id, username, name, email and timestamp; ProfileStore uses this to turn the saved
     * JSON back into a model object.
     */
    public UserProfile createUserProfile(UserProfileDto userProfileDto) {
        UserProfile userProfile = new UserProfile(userProfileDto.getUserId());
        userProfile.setUsername(userProfileDto.getUsername());
        userProfile.setName(userProfileDto.getName());
        userProfile.setEmail(userProfileDto.getEmail());
        userProfile.setTimestamp(userProfileDto.getTimestamp());
        return userProfile;
    }
}
