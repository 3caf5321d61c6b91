/*
 * Holds one musician's network address (host and port), email, connection flag and a status with
 * the time it was set. The status starts as UNKNOWN and lives in an ObservableEnum; getStatus and
 * setStatus read and write that holder, and status() hands it out directly.
 */
package com.obletor.app.musician;

import com.obletor.app.model.entity.Entity;
import com.obletor.app.ui.view.util.ObservableEnum;
import com.obletor.core.dto.musician.MusicianStatus;

public class Musician extends Entity {

    private String host;
    private int port;
    /**
     * Final, so this same holder is kept for the object's whole life, and every caller of status()
     * shares it.
     */
    private final ObservableEnum<MusicianStatus> status = new ObservableEnum<>(MusicianStatus.UNKNOWN);
    /**
     * setStatus does not touch this field, so callers that change the status must set the
     * timestamp themselves.
     */
    private long statusTimestamp;

    private String email;

    /**
     * Is the musician currently connected.
     */
    private boolean connected;

    public Musician() {

    }

    public Musician(String guid) {
        super(guid);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSocketAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setStatus(MusicianStatus status) {
        this.status.setValue(status);
    }

    public MusicianStatus getStatus() {
        return this.status.getValue();
    }

    /**
     * Returns the live holder, not a copy, so later setStatus calls show through it.
     */
    public ObservableEnum<MusicianStatus> status() {
        return this.status;
    }

    public void setStatusTimestamp(long timestamp) {
        this.statusTimestamp = timestamp;
    }

    public long getStatusTimestamp() {
        return statusTimestamp;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setConnected(boolean isConnected) { this.connected = isConnected; }
    public boolean isConnected() { return this.connected; }
    
}
