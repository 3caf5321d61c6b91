/*
 * Connection states of the server session, starting at INITIALIZING.
 */
package com.obletor.app.session;

public enum SessionStatus {
	INITIALIZING, ONLINE, OFFLINE;
}
