package com.obletor.app.musician;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.GetConnectInvitesRequest;
import com.obletor.app.netcomm.client.request.GetUserConnectionsRequest;
import com.obletor.app.netcomm.client.request.connect.UserConnectAccept;
import com.obletor.app.netcomm.client.request.connect.UserConnectDecline;
import com.obletor.app.netcomm.client.request.connect.UserConnectRequest;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.account.UserPublicProfileDto;
import com.obletor.core.dto.connect.UserConnectRequestDto;
import com.obletor.core.dto.connect.UserConnectionDto;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.netcomm.msg.dto.connect.ConnectInvitesResultDto;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectionsResultDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Deals with the musicians and connect requests. Syncs musicians/invites from the server
 * to the local musician store and local invites.
 */
@Singleton
@Slf4j
public class MusicianService {

    private final MusicianStore musicianStore;
    private final ClientComm clientComm;
    private final ProfileStore profileStore;
    private final JavaFxRunner javaFxRunner;
    private final ObservableList<ConnectInviteDto> connectRequests = FXCollections.observableArrayList();
    private final MusicianFactory musicianFactory;
    /**
     * Tracks only the listeners added through addViewListener, so clearViewListeners can detach
     * exactly those from the store map. The copy-on-write list lets it be iterated while listeners
     * are added or removed.
     */
    private final List<MapChangeListener<String, Musician>> viewListeners = new CopyOnWriteArrayList<>();

    @Inject
    public MusicianService(ServerSession serverSession, MusicianStore musicianStore, ClientComm clientComm,
                           ProfileStore profileStore, JavaFxRunner javaFxRunner, MusicianFactory musicianFactory) {
        this.musicianStore = musicianStore;
        this.clientComm = clientComm;
        this.profileStore = profileStore;
        this.javaFxRunner = javaFxRunner;
        this.musicianFactory = musicianFactory;

        // Connections and invites are fetched again on every session start, not just the first
        // one.
        serverSession.addSessionStartListener(s -> handleSessionStart());
    }

    /**
     * Return all connected musicians.
     *
     * @return All musicians we've connected before.
     */
    public List<Musician> listMusicians() {
        return this.musicianStore.listMusicians();
    }

    /**
     * Return musician with given id.
     *
     * @param id Musician's id.
     * @return Musician with given id, null if not found.
     */
    public Musician getMusician(String id) {
        return this.musicianStore.getMusician(id);
    }

    /**
     * Sends a connect request to the user with the given username.
     */
    public void sendConnectRequest(final String username, Consumer<UserConnectRequestResultDto> requestCallback,
                                   Consumer<String> errorCallback) {

        UserProfile userProfile = this.profileStore.loadUserProfile();

        final UserConnectRequest message = UserConnectRequest.builder()
                .requestDto(UserConnectRequestDto.builder().toUsername(username).fromUserId(userProfile.getUserId()).build())
                .responseCallback(requestCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();

        this.clientComm.sendRequestAsync(message);
    }

    /**
     * Accept a connect invite sent by another musician.
     *
     * @param connectInvite      The invite being accepted
     * @param requestCallback    Will be called with the request results.
     * @param errorCallback      On error.
     */
    public void acceptConnectInvite(ConnectInviteDto connectInvite, Consumer<UserConnectRequestResultDto> requestCallback,
                                    Consumer<String> errorCallback) {

        final UserConnectAccept connectInviteAcceptMessage = UserConnectAccept.builder()
                .requestDto(connectInvite)
                .responseCallback(result -> handleAcceptInviteResult(connectInvite, result, requestCallback))
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();

        this.clientComm.sendRequestAsync(connectInviteAcceptMessage);
    }

    /**
     * Decline a connect invite sent by another musician.
     *
     * @param connectInvite      The invite being declined
     * @param requestCallback    Will be called with the request results.
     * @param errorCallback      On error.
     */
    public void declineConnectInvite(ConnectInviteDto connectInvite, Consumer<UserConnectRequestResultDto> requestCallback,
                                     Consumer<String> errorCallback) {

        final UserConnectDecline connectInviteDeclineMessage = UserConnectDecline.builder()
                .requestDto(connectInvite)
                .responseCallback(result -> handleDeclineInviteResult(connectInvite, requestCallback, result))
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();

        this.clientComm.sendRequestAsync(connectInviteDeclineMessage);
    }

    /**
     * Fetches current invites from the server and replaces local invites with the server's
     * list of invites.
     */
    public void fetchInvitesFromServer() {

        String userId = this.profileStore.loadUserProfile().getUserId();

        final GetConnectInvitesRequest request = GetConnectInvitesRequest.createGetConnectInvitesRequest()
                .requestDto(userId)
                .responseCallback(this::handleFetchInvitesResult)
                .errorCallback(e -> log.error("Failed to fetch invites from server."))
                .build();

        this.clientComm.sendRequestAsync(request);
    }

    /**
     * Get the user's connections info from the server.
     */
    public void getConnectionsFromServer() {

        String userId = this.profileStore.loadUserProfile().getUserId();

        final GetUserConnectionsRequest request = GetUserConnectionsRequest.createGetUserConnectionsRequest()
                .requestDto(userId)
                .responseCallback(this::handleGetConnectionsResult)
                .errorCallback(error -> log.error("Failed to retrieve connect musicians from server."))
                .build();

        // Unlike the other requests, this one goes through sendRequest rather than
        // sendRequestAsync.
        this.clientComm.sendRequest(request);
    }

    /**
     * Invites
     *
     * @return All current connect invites.
     */
    public ObservableList<ConnectInviteDto> connectRequests() {
        return this.connectRequests;
    }

    /**
     * All current connected musicians.
     *
     * @return Observable map where musicians' userIds are keys.
     */
    public ObservableMap<String, Musician> currentConnections() {
        return this.musicianStore.musicians();
    }

    /**
     * In case we receive a connect invite from user, store this request locally as a connect invite.
     */
    public void receiveInvite(ConnectInviteDto connectInviteDto) {
        // Every change to connectRequests is queued through runLater, so changes are applied in
        // the order they were queued on the runner's thread.
        runLater(() -> {

            // Remove old invite from the same sender if any.
            this.connectRequests.removeIf(i -> i.getFrom().getUserId().contentEquals(connectInviteDto.getFrom().getUserId()));

            // Keeps at most one invite per sender userId, and the newest replaces the old one.
            this.connectRequests.add(connectInviteDto);
        });
    }

    private void handleSessionStart() {
        getConnectionsFromServer();
        fetchInvitesFromServer();
    }

    private void handleGetConnectionsResult(UserConnectionsResultDto result) {
        if (result.getSuccess()) {
            runLater(() -> {
                // For each connected musician, check if we know who they are or not.

                Map<String, UserConnectionDto> connections = result.getValue().getConnections();
                // Order matters. updateConnections adds musicians or marks them connected.
                // markDisconnected then clears the flag for musicians missing from the server map.
                // Only after both does save persist the result. Musicians absent on the server are
                // kept and flagged, never deleted.
                updateConnections(connections);
                markDisconnected(connections);

                this.musicianStore.save();
            });
        }
        else {
            log.error("Failed to retrieve connect musicians from server.");
        }
    }

    private void handleAcceptInviteResult(ConnectInviteDto connectInvite,
                                          UserConnectRequestResultDto result,
                                          Consumer<UserConnectRequestResultDto> requestCallback) {

        if (result.getSuccess()) {
            runLater(() -> {
                // Removal relies on equals matching the invite instance held in the list.
                this.connectRequests.remove(connectInvite);

                UserPublicProfileDto profile = connectInvite.getFrom();
                String musicianId = profile.getUserId();
                // This goes through addConnection, so it replaces any stored musician with the
                // same id. Nothing is saved to disk on this path; only the connections result
                // calls save.
                addConnection(musicianId, profile);
            });
        }
        else {
            log.error("Failed to accept invite.");
        }

        // This runs on success and on failure, and it may run before the queued removal and add
        // have happened.
        requestCallback.accept(result);
    }

    private void handleDeclineInviteResult(ConnectInviteDto connectInvite,
                                          Consumer<UserConnectRequestResultDto> requestCallback,
                                          UserConnectRequestResultDto result) {
        if (result.getSuccess()) {
            // Like the accept path, the caller's callback below may run before the invite has left
            // the list.
            runLater(() -> this.connectRequests.remove(connectInvite));
        }
        requestCallback.accept(result);
    }

    private void handleFetchInvitesResult(ConnectInvitesResultDto result) {
        if (result.getSuccess()) {
            runLater(() -> updateInvites(result));
        }
        else {
            log.error("Failed to fetch invites from server.");
        }
    }

    /**
     * The server list replaces the local list completely. Clear followed by addAll fires two
     * change events, so observers briefly see an empty list.
     */
    private void updateInvites(ConnectInvitesResultDto result) {
        // Replace current invites with the ones from server.

        this.connectRequests.clear();

        Collection<ConnectInviteDto> values = result.getValue().getInvites().values();
        this.connectRequests.addAll(values);
    }

    /**
     * Mark all musicians that the local user is connected with who are not
     * currently connected on the server as "disconnected".
     *
     * @param connections Current connections on the server.
     */
    private void markDisconnected(Map<String, UserConnectionDto> connections) {
        for (Musician musician : this.musicianStore.listMusicians()) {
            // The server map must be keyed by user id, matching the store's keys. Otherwise every
            // musician would be marked disconnected.
            if (!connections.containsKey(musician.getId())) {
                musician.setConnected(false);
            }
        }
    }

    /**
     * Known musicians are updated in place. This fires no map change event, so MapChangeListeners
     * are not told about name or connected changes. Unknown musicians are added, which does notify
     * them.
     */
    private void updateConnections(Map<String, UserConnectionDto> connections) {
        for (UserConnectionDto connection : connections.values()) {
            String musicianId = connection.getUserId();
            UserPublicProfileDto publicProfile = connection.getUserPublicProfile();

            if (this.musicianStore.hasMusician(musicianId)) {
                Musician musician = this.musicianStore.getMusician(musicianId);
                updateMusicianFromProfile(musician, publicProfile);
            }
            else {
                addConnection(musicianId, publicProfile);
            }
        }
    }

    /**
     * The store's put replaces any existing entry with this id by a new instance.
     */
    private void addConnection(String musicianId, UserPublicProfileDto profile) {
        Musician musician = this.musicianFactory.createMusician(musicianId);
        updateMusicianFromProfile(musician, profile);
        this.musicianStore.add(musician);
    }

    private void updateMusicianFromProfile(Musician musician, UserPublicProfileDto publicProfile) {
        musician.setName(publicProfile.getName());
        // Any profile update marks the musician as connected.
        musician.setConnected(true);
    }

    private void runLater(Runnable runnable) {
        this.javaFxRunner.runLater(runnable);
    }

    // View control methods:

    /**
     * Gets a musician with given id. If there isn't a musician, an
     * empty optional is returned.
     *
     * @param id Musician id.
     * @return Musician with given id or an empty optional if musician is not found.
     */
    public Optional<Musician> getMusicianOptionally(String id) {
        return Optional.ofNullable(getMusician(id));
    }

    /**
     * Register a view as a musician store listener. The listener is remembered and callbacks
     * are notified when musicians are added, deleted or updated.
     *
     * @param listener View MapChangeListener.
     */
    public void addViewListener(MapChangeListener<String, Musician> listener) {
        // Removing first keeps at most one tracking entry per listener.
        this.viewListeners.remove(listener);
        this.viewListeners.add(listener);
        this.musicianStore.musicians().addListener(listener);
    }

    /**
     * Remove a view as a musician store listener.
     *
     * @param listener View listener to remove.
     */
    public void removeViewListener(MapChangeListener<String, Musician> listener) {
        this.musicianStore.musicians().removeListener(listener);
        this.viewListeners.remove(listener);
    }

    /**
     * Remove all registered view listeners.
     */
    public void clearViewListeners() {
        // Only listeners registered through addViewListener are detached; other listeners on the
        // map stay.
        this.viewListeners.forEach(l -> this.musicianStore.musicians().removeListener(l));
        this.viewListeners.clear();
    }
}
