/*
 * Stand-in for the maker's back-end server: answers the programs' requests to POST /clientRequest.
 * A request body is the header-length/header/body frame; the answer is the bare JSON result.
 * Log files are taken by the LogUploadHandler; the update check answers that the program's version is
 * current. Cloud storage is a paid product (a storage subscription or term storage, in GB) and the
 * unpaid FREE account has 0 GB, so no cloud copies are kept (the project list is empty) and cloud
 * backup and restore are refused, as are all purchases.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.account.AccessTokenDto;
import com.obletor.core.dto.account.CreateUserAccountDto;
import com.obletor.core.dto.account.PasswordChangeDto;
import com.obletor.core.dto.account.PasswordResetDto;
import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.dto.account.UsernameDto;
import com.obletor.core.dto.connect.UserConnectRequestDto;
import com.obletor.core.dto.license.LicenseProductsDto;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.license.SoftwareLicenseDto;
import com.obletor.core.dto.license.SoftwareLicenseType;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.dto.netcomm.UserLogsUploadRequestDto;
import com.obletor.core.dto.netcomm.UserStorageSummaryDto;
import com.obletor.core.dto.project.ProjectMemberStatusDto;
import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.dto.support.CurrentVersionStatus;
import com.obletor.core.dto.support.SoftwareStatusDto;
import com.obletor.core.dto.support.VersionCheckSummaryDto;
import com.obletor.core.netcomm.msg.MessageHeader;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginRequestDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultReason;
import com.obletor.core.netcomm.msg.dto.common.PingResultDto;
import com.obletor.core.netcomm.msg.dto.common.SuccessResultDto;
import com.obletor.core.netcomm.msg.dto.license.LicenseStatusResultDto;
import com.obletor.core.netcomm.msg.dto.license.LicenseUpgradesResultDto;
import com.obletor.core.netcomm.msg.dto.payment.CheckoutSessionResultDto;
import com.obletor.core.netcomm.msg.dto.payment.PortalSessionResultDto;
import com.obletor.core.netcomm.msg.dto.project.ListProjectsResultDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectDataSyncResultDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectRestoreResultDto;
import com.obletor.core.netcomm.msg.dto.storage.UserStorageSummaryResultDto;
import com.obletor.core.netcomm.msg.dto.support.VersionCheckResultDto;
import com.obletor.core.netcomm.util.CookieUtil;
import com.obletor.core.util.GsonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads each POST body as an int header length, a MessageHeader and a UTF-8 JSON body, dispatches
 * on the message type, and writes the result back as JSON. A request that is not a POST gets 405,
 * and any RuntimeException while decoding or answering gets 400. That includes an unknown type
 * name, an empty body, or a type the last switch does not handle. Types outside the first switch
 * need a session found from the session and user cookies. Without one, profile requests fail with
 * INVALID_ACCOUNT and every other request gets a plain failure.
 */
@Slf4j
class ClientRequestHandler implements HttpHandler {

    private static final String SESSION_COOKIE = "AZSESSIONID";
    private static final String USER_COOKIE = "AZUSERID";

    private final AccountRegistry accounts;
    private final ConnectionRegistry connections;
    private final MessageRelay messages;
    private final ProjectRegistry projects;
    private final LogUploadHandler logUploads;

    ClientRequestHandler(AccountRegistry accounts, ConnectionRegistry connections, MessageRelay messages,
                         ProjectRegistry projects, LogUploadHandler logUploads) {
        this.accounts = accounts;
        this.connections = connections;
        this.messages = messages;
        this.projects = projects;
        this.logUploads = logUploads;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] answer;
            try {
                ByteBuffer frame = ByteBuffer.wrap(exchange.getRequestBody().readAllBytes());
                MessageHeader header = MessageHeader.getHeader(frame, frame.getInt());
                String body = new String(frame.array(), frame.position(), header.getBodyLength(),
                        StandardCharsets.UTF_8);
                log.debug("Request {}", header.getType());
                answer = GsonUtil.toJsonBytes(answer(ServerMessages.valueOf(header.getType()), body, exchange));
            } catch (RuntimeException e) {
                log.warn("Bad request from {}", exchange.getRemoteAddress(), e);
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } finally {
            exchange.close();
        }
    }

    private Object answer(ServerMessages type, String body, HttpExchange exchange) {
        InetSocketAddress remoteAddress = exchange.getRemoteAddress();
        return switch (type) {
            case EMAIL_VERIFICATION_TOKEN_REQUEST -> accounts.requestVerificationCode(read(body, String.class));
            case CREATE_USER_ACCOUNT -> accounts.createAccount(read(body, CreateUserAccountDto.class));
            case ACCOUNT_LOGIN -> accounts.login(read(body, AccountLoginRequestDto.class),
                    remoteAddress.getAddress().getHostAddress());
            case VALIDATE_SESSION -> accounts.validateSession(read(body, SessionDto.class));
            case ACCESS_TOKEN_REQUEST -> accounts.requestAccessCode(read(body, UsernameDto.class));
            case GET_USERNAME_ID -> accounts.usernameId(read(body, AccessTokenDto.class));
            case RECOVER_USER_PROFILE -> accounts.recoverProfile(read(body, PasswordResetDto.class));
            case RESET_PASSWORD -> accounts.resetPassword(read(body, PasswordResetDto.class), cookieSession(exchange));
            case HTTP_PING_REQUEST -> {
                PingDto ping = read(body, PingDto.class).toBuilder()
                        .publicHost(remoteAddress.getAddress().getHostAddress())
                        .publicPort(remoteAddress.getPort())
                        .receivedTimestamp(System.currentTimeMillis())
                        .build();
                yield PingResultDto.builder().success(true).value(ping).build();
            }
            case SOFTWARE_VERSION_REQUEST -> VersionCheckResultDto.builder()
                    .success(true)
                    .value(VersionCheckSummaryDto.builder()
                            .versionStatus(CurrentVersionStatus.CURRENT)
                            .currentVersion(read(body, SoftwareStatusDto.class).getSoftwareVersion())
                            .build())
                    .build();
            default -> answerForUser(type, body, cookieSession(exchange));
        };
    }

    private Object answerForUser(ServerMessages type, String body, SessionDto session) {
        if (session == null) {
            return switch (type) {
                case GET_USER_PROFILE, UPDATE_USER_PROFILE -> UserProfileResultDto.builder()
                        .success(false)
                        .failureReason(UserProfileResultReason.INVALID_ACCOUNT)
                        .build();
                default -> SuccessResultDto.builder().success(false).build();
            };
        }
        String userId = session.getUserId();
        return switch (type) {
            case GET_USER_PROFILE -> accounts.profile(userId, read(body, String.class));
            case UPDATE_USER_PROFILE -> accounts.updateProfile(userId, read(body, UserProfileDto.class));
            case CHANGE_PASSWORD -> accounts.changePassword(session, read(body, PasswordChangeDto.class));
            case USER_CONNECT_REQUEST -> connections.request(userId, read(body, UserConnectRequestDto.class));
            case USER_CONNECT_ACCEPT -> connections.accept(userId, read(body, ConnectInviteDto.class));
            case USER_CONNECT_DECLINE -> connections.decline(userId, read(body, ConnectInviteDto.class));
            case GET_CONNECT_INVITES -> connections.invites(userId, read(body, String.class));
            case GET_USER_CONNECTIONS -> connections.connections(userId, read(body, String.class));
            case OUTGOING_MESSAGES_SYNC -> messages.takeOutgoing(userId, read(body, UserMessagesDto.class));
            case INCOMING_MESSAGES_SYNC -> messages.syncIncoming(userId, read(body, UserMessagesDto.class));
            case PROJECT_INVITE_REQUEST -> projects.invite(userId, read(body, ProjectMemberStatusDto.class));
            case PROJECT_INVITE_RESPONSE -> projects.respond(userId, read(body, ProjectMemberStatusDto.class));
            case PROJECT_PERMISSIONS_SYNC -> projects.sync(userId, read(body, ProjectPermissionsDto.class));
            case LICENSE_STATUS_REQUEST -> LicenseStatusResultDto.builder()
                    .success(true)
                    .value(LicenseStatusDto.builder()
                            .softwareLicense(SoftwareLicenseDto.builder().type(SoftwareLicenseType.FREE).build())
                            .statusTimestamp(System.currentTimeMillis())
                            .build())
                    .build();
            case LICENSE_UPGRADES_REQUEST -> LicenseUpgradesResultDto.builder()
                    .success(true)
                    .value(LicenseProductsDto.builder()
                            .softwareProducts(List.of())
                            .storageProducts(List.of())
                            .build())
                    .build();
            case USER_STORAGE_SUMMARY_REQUEST -> UserStorageSummaryResultDto.builder()
                    .success(true)
                    .value(UserStorageSummaryDto.builder().projectStorageSummaries(List.of()).build())
                    .build();
            case CHECKOUT_SESSION_REQUEST -> CheckoutSessionResultDto.builder().success(false).build();
            case MANAGE_SUBSCRIPTION_REQUEST -> PortalSessionResultDto.builder().success(false).build();
            case PROJECT_DATA_SYNC -> ProjectDataSyncResultDto.builder().success(false).build();
            case LIST_PROJECTS_REQUEST -> ListProjectsResultDto.builder().success(true).value(List.of()).build();
            case PROJECT_RESTORE_REQUEST -> ProjectRestoreResultDto.builder().success(false).build();
            case USER_LOGS_UPLOAD_REQUEST -> logUploads.offer(userId, read(body, UserLogsUploadRequestDto.class));
            default -> throw new IllegalArgumentException(type + " is not an http request");
        };
    }

    /**
     * The live session named by the request's cookies, or null.
     */
    private SessionDto cookieSession(HttpExchange exchange) {
        String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader == null) {
            return null;
        }
        Map<String, String> cookies = CookieUtil.getCookies(cookieHeader);
        return accounts.sessionFor(cookies.get(SESSION_COOKIE), cookies.get(USER_COOKIE));
    }

    private static <T> T read(String body, Class<T> type) {
        T dto = GsonUtil.fromJson(body, type);
        if (dto == null) {
            throw new IllegalArgumentException("Empty request body");
        }
        return dto;
    }
}
