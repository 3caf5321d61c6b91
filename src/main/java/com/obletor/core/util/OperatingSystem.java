/*
 * Lists the platforms OSDetection can report.
 */
package com.obletor.core.util;

public enum OperatingSystem {
    MACOS,
    WINDOWS
}
