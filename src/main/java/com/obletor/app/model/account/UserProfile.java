package com.obletor.app.model.account;

import com.obletor.app.model.entity.Entity;

/**
 * The profile of the user signed in on this machine. A new profile gets a freshly generated user id.
 */
public class UserProfile extends Entity {

    private String username;
    private String email;

    public UserProfile() {
    }

    /**
     * Keeps a user id that is already known instead of generating one.
     */
    public UserProfile(String userId) {
        super(userId);
    }

    /**
     * The user id is the entity id, and no separate field holds it.
     */
    public String getUserId() {
        return getId();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
