/*
 * Reads network ports and the server host from system properties on every call, falling back to
 * fixed defaults when a property is unset.
 */
package com.obletor.core.util;

import com.google.inject.Singleton;

@Singleton
public class NetworkSystemProperties {

    public int getPeerPort() {
        // A property that is set but not numeric makes parseInt throw NumberFormatException.
        return Integer.parseInt(System.getProperty("com.audiozirrus.netcomm.peer.local.port", "5432"));
    }

    public int getClientPort() {
        return Integer.parseInt(System.getProperty("com.audiozirrus.netcomm.client.client.port", "4445"));
    }

    public int getServerPort() {
        return Integer.parseInt(System.getProperty("com.audiozirrus.netcomm.client.remote.port", "4444"));
    }

    public String getServerHost() {
        return (System.getProperty("com.audiozirrus.netcomm.client.remote.host", "remote-host.example"));
    }
}
