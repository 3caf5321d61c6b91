/*
 * Tracks the client's login to the server and derives an online/offline status from it. setSession
 * and clearSession replace the HTTP session held in an observable property; a change listener on
 * that property sets the status and queues start and end callbacks on the JavaFX thread. A second
 * listener on the status shows or closes a pop-up alert. Each new HTTP session also gets a fresh
 * UDP session, built from it by the injected factory, and the ping listener that was last
 * registered is attached to it.
 */
package com.obletor.app.session;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.peer.sessions.EmptyServerUdpSession;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSessionInjectory;
import com.obletor.app.netcomm.peer.sessions.ServerUdpSession;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.alert.RepeatableAlert;
import com.obletor.app.ui.view.util.ObservableEnum;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class ServerSession {

    /**
     * Shared placeholder held whenever there is no live session, so getUdpSession hands callers an
     * object rather than null.
     */
    private static final EmptyServerUdpSession EMPTY_SERVER_UDP_SESSION = new EmptyServerUdpSession();

    private final PeerUdpSessionInjectory udpSessionInjectory;
    private final JavaFxRunner javaFxRunner;
    private final RepeatableAlert repeatableAlert;
    private final List<Consumer<SessionDto>> sessionStartListeners = new ArrayList<>();
    private final List<Consumer<SessionDto>> sessionEndListeners = new ArrayList<>();
    private final ObjectProperty<SessionDto> httpSession = new SimpleObjectProperty<>();
    /**
     * Begins as the placeholder and is swapped to a real UDP session by setSession.
     */
    private final AtomicReference<ServerUdpSession> serverUdpSession = new AtomicReference<>(EMPTY_SERVER_UDP_SESSION);
    /**
     * Remembered so that a ping listener registered before login still reaches every UDP session
     * created later.
     */
    private final AtomicReference<Consumer<PingDto>> pingListener = new AtomicReference<>();
    /**
     * Starting at INITIALIZING lets handleStatusAlerts tell a first login that never succeeded
     * apart from a connection that was later lost.
     */
    private final ObservableEnum<SessionStatus> sessionStatus = new ObservableEnum<>(SessionStatus.INITIALIZING);

    @Inject
    public ServerSession(PeerUdpSessionInjectory udpSessionInjectory, JavaFxRunner javaFxRunner,
                         RepeatableAlert repeatableAlert) {
        this.udpSessionInjectory = udpSessionInjectory;
        this.javaFxRunner = javaFxRunner;
        this.repeatableAlert = repeatableAlert;
        // Replacing one session with another fires both branches: start listeners get the new
        // session and end listeners get the old one. Each callback is queued with runLater rather
        // than run inline.
        httpSession.addListener((observable, oldSession, newSession) -> {
            if (newSession != null) {
            	sessionStatus.setValue(SessionStatus.ONLINE);
                for (Consumer<SessionDto> listener : sessionStartListeners) {
                    javaFxRunner.runLater(() -> listener.accept(newSession));
                }
            } else {
            	sessionStatus.setValue(SessionStatus.OFFLINE);
            }
            if (oldSession != null) {
                for (Consumer<SessionDto> listener : sessionEndListeners) {
                    javaFxRunner.runLater(() -> listener.accept(oldSession));
                }
            }
        });
        sessionStatus.addListener((observable, oldStatus, newStatus) -> handleStatusAlerts(oldStatus, newStatus));
    }

    /**
     * Picks the alert from the transition. INITIALIZING to OFFLINE shows an error, ONLINE to
     * OFFLINE shows an information message, and any move to ONLINE closes the alert.
     */
    private void handleStatusAlerts(SessionStatus ov, SessionStatus nv) {
    	if (ov == SessionStatus.INITIALIZING && nv == SessionStatus.OFFLINE) {
            repeatableAlert.showPopUpInMain(
                "Login Failed",
                "Could not connect to server.  You can continue to use Obletor in Offline Mode.",
                Alert.AlertType.ERROR
            );
    	} else if (ov == SessionStatus.ONLINE && nv == SessionStatus.OFFLINE) {
            repeatableAlert.showPopUpInMain(
                    "Login Failed",
                    "Connection to server was lost. You are now in Offline Mode.",
                    Alert.AlertType.INFORMATION
                );
    	} else if (nv == SessionStatus.ONLINE) {
            closeOfflineAlert();
    	}
    }

    private void closeOfflineAlert() {
        repeatableAlert.close();
    }

    /**
     * The property is set before the UDP session is built, so start listeners are queued and the
     * status is already ONLINE while getUdpSession may still return the previous session.
     */
    public void setSession(SessionDto sessionDto) {
        httpSession.set(sessionDto);
        if (sessionDto != null) {
            log.info("Starting server http/udp sessionId={} userId={} remoteAddress={}",
                sessionDto.getSessionId(),
                sessionDto.getUserId(),
                sessionDto.getRemoteAddress()
            );
            ServerUdpSession udpSession = udpSessionInjectory.createServerUdpSession(sessionDto);
            Consumer<PingDto> listener = pingListener.get();
            if (listener != null) {
                udpSession.setPingListener(listener);
            }
            serverUdpSession.set(udpSession);
        } else {
            // A null session also drops the UDP session back to the placeholder.
            serverUdpSession.set(EMPTY_SERVER_UDP_SESSION);
        }
    }

    public void clearSession() {
        httpSession.set(null);
        // Set explicitly because setting null when no session was ever held leaves the property
        // unchanged and fires no listener. This still moves the status from INITIALIZING to
        // OFFLINE and raises the login-failed alert.
        sessionStatus.setValue(SessionStatus.OFFLINE);
        serverUdpSession.set(EMPTY_SERVER_UDP_SESSION);
    }

    public SessionDto getSession() {
        return httpSession.get();
    }

    public ObservableEnum<SessionStatus> sessionStatusProperty() {
        return sessionStatus;
    }

    /**
     * Reads the status rather than the property, so it answers false while the status is still
     * INITIALIZING.
     */
    public boolean hasSession() {
        return sessionStatus.get() == SessionStatus.ONLINE;
    }

    /**
     * If a session already exists, the new listener is called at once on the caller's thread, not
     * through runLater, so late subscribers do not miss the current session.
     */
    public void addSessionStartListener(Consumer<SessionDto> listener) {
        sessionStartListeners.add(listener);
        SessionDto sessionDto = httpSession.get();
        if (sessionDto != null) {
            listener.accept(sessionDto);
        }
    }

    public void addSessionEndListener(Consumer<SessionDto> listener) {
        sessionEndListeners.add(listener);
    }

    public ServerUdpSession getUdpSession() {
        return serverUdpSession.get();
    }

    /**
     * Applied both to the current UDP session, which may be the placeholder, and to the stored
     * field that setSession reads for later sessions.
     */
    public void setPingListener(Consumer<PingDto> pingListener) {
        this.pingListener.set(pingListener);
        ServerUdpSession udpSession = getUdpSession();
        if (udpSession != null) {
            udpSession.setPingListener(pingListener);
        }
    }

    /**
     * Only a notice whose session id matches the current session clears it, so an end notice for
     * an earlier session is ignored.
     */
    public void endSession(SessionDto sessionDto) {
        if (matchesCurrentSessionId(sessionDto)) {
            clearSession();
        }
    }

    private boolean matchesCurrentSessionId(SessionDto sessionDto) {
        SessionDto currentSession = httpSession.get();
        return currentSession != null
            && currentSession.getSessionId().contentEquals(sessionDto.getSessionId());
    }
}
