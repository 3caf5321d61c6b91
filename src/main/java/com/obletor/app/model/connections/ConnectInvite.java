/*
 * Holds the sender's user id and name, which are read once from the invite DTO's from field at
 * construction and never change afterwards.
 */
package com.obletor.app.model.connections;

import com.obletor.core.dto.message.ConnectInviteDto;

public class ConnectInvite {
    private final String userId;
    private final String name;

    public ConnectInvite(ConnectInviteDto connectInviteDto) {
        this.userId = connectInviteDto.getFrom().getUserId();
        this.name = connectInviteDto.getFrom().getName();
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
