package com.obletor.app.netcomm.common;

/**
 * Ping lifecycle: NONE before any ping or after a reset, WAITING once sent, then SUCCESS or
 * FAILED.
 */
public enum PingStatus {
	NONE,
	WAITING,
	SUCCESS,
	FAILED,
}
