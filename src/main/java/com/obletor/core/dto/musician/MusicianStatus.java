package com.obletor.core.dto.musician;

/**
 * Presence states; UNKNOWN covers a status that has not been determined.
 */
public enum MusicianStatus {
    UNKNOWN,
    ONLINE,
    OFFLINE;
}
