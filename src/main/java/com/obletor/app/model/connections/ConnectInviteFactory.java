/*
 * Builds a ConnectInvite from an invite DTO, returning a new instance on each call.
 */
package com.obletor.app.model.connections;

import com.obletor.core.dto.message.ConnectInviteDto;

public class ConnectInviteFactory {
    public ConnectInvite createConnectInvite(ConnectInviteDto connectInviteDto) {
        ConnectInvite connectInvite = new ConnectInvite(connectInviteDto);
        return connectInvite;
    }
}
