/*
 * Stand-in for the maker's back-end server: connect invites and the connections between users,
 * kept in memory. The invited user's and the inviter's programs are told by datagram.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.connect.UserConnectRequestDto;
import com.obletor.core.dto.connect.UserConnectionDto;
import com.obletor.core.dto.connect.UserConnectionsDto;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.dto.message.ConnectInvitesDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.dto.connect.ConnectInvitesResultDto;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectionsResultDto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * Keeps pending invites, keyed by invitee and then inviter, and a two-way set of connections, all
 * behind the object's lock. A request is refused if its sender id is not the caller, the username
 * is unknown, the username is the caller's own, or the pair is already connected. Otherwise it
 * stores or replaces the invite and notifies the invitee. Accepting removes the invite, links both
 * users, drops any invite the other way and notifies the inviter.
 */
@Slf4j
class ConnectionRegistry {

    private final AccountRegistry accounts;
    private final ClientNotifier notifier;
    // invited user id -> inviting user id -> invite
    private final Map<String, Map<String, ConnectInviteDto>> invitesByInvitee = new HashMap<>();
    private final Map<String, Set<String>> connectionsByUser = new HashMap<>();

    ConnectionRegistry(AccountRegistry accounts, ClientNotifier notifier) {
        this.accounts = accounts;
        this.notifier = notifier;
    }

    synchronized UserConnectRequestResultDto request(String requesterId, UserConnectRequestDto request) {
        String inviteeId = accounts.userIdByUsername(request.getToUsername());
        if (!requesterId.equals(request.getFromUserId()) || inviteeId == null || inviteeId.equals(requesterId)
                || areConnected(requesterId, inviteeId)) {
            return result(false);
        }
        ConnectInviteDto invite = ConnectInviteDto.builder()
                .from(accounts.publicProfile(requesterId))
                .to(accounts.publicProfile(inviteeId))
                .build();
        invitesByInvitee.computeIfAbsent(inviteeId, id -> new LinkedHashMap<>()).put(requesterId, invite);
        log.info("Connect invite from userId={} to userId={}", requesterId, inviteeId);
        notifier.notifyUser(inviteeId, ClientMessages.CONNECT_INVITE_REQUEST, invite);
        return result(true);
    }

    synchronized UserConnectRequestResultDto accept(String requesterId, ConnectInviteDto answered) {
        ConnectInviteDto invite = removeInvite(requesterId, answered);
        if (invite == null) {
            return result(false);
        }
        String inviterId = invite.getFrom().getUserId();
        connectionsByUser.computeIfAbsent(requesterId, id -> new LinkedHashSet<>()).add(inviterId);
        connectionsByUser.computeIfAbsent(inviterId, id -> new LinkedHashSet<>()).add(requesterId);
        Map<String, ConnectInviteDto> reverseInvites = invitesByInvitee.get(inviterId);
        if (reverseInvites != null) {
            reverseInvites.remove(requesterId);
        }
        log.info("Connected userId={} and userId={}", inviterId, requesterId);
        notifier.notifyUser(inviterId, ClientMessages.CONNECT_INVITE_ACCEPTED, invite);
        return result(true);
    }

    synchronized UserConnectRequestResultDto decline(String requesterId, ConnectInviteDto answered) {
        return result(removeInvite(requesterId, answered) != null);
    }

    synchronized ConnectInvitesResultDto invites(String requesterId, String userId) {
        if (!requesterId.equals(userId)) {
            return ConnectInvitesResultDto.builder().success(false).build();
        }
        ConnectInvitesDto invites = ConnectInvitesDto.builder()
                .invites(new LinkedHashMap<>(invitesByInvitee.getOrDefault(userId, Map.of())))
                .build();
        return ConnectInvitesResultDto.builder().success(true).value(invites).build();
    }

    synchronized UserConnectionsResultDto connections(String requesterId, String userId) {
        if (!requesterId.equals(userId)) {
            return UserConnectionsResultDto.builder().success(false).build();
        }
        Map<String, UserConnectionDto> connections = new LinkedHashMap<>();
        for (String connectionId : connectionsByUser.getOrDefault(userId, Set.of())) {
            connections.put(connectionId, UserConnectionDto.builder()
                    .userId(connectionId)
                    .userPublicProfile(accounts.publicProfile(connectionId))
                    .build());
        }
        UserConnectionsDto connectionsDto = UserConnectionsDto.builder().connections(connections).build();
        return UserConnectionsResultDto.builder().success(true).value(connectionsDto).build();
    }

    synchronized boolean areConnected(String userId, String otherUserId) {
        return connectionsByUser.getOrDefault(userId, Set.of()).contains(otherUserId);
    }

    private ConnectInviteDto removeInvite(String inviteeId, ConnectInviteDto answered) {
        Map<String, ConnectInviteDto> invites = invitesByInvitee.get(inviteeId);
        if (invites == null || answered == null || answered.getFrom() == null) {
            return null;
        }
        return invites.remove(answered.getFrom().getUserId());
    }

    private static UserConnectRequestResultDto result(boolean success) {
        return UserConnectRequestResultDto.builder().success(success).build();
    }
}
