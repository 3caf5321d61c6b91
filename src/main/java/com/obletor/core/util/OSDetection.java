/*
 * Detects the host platform from the os.name property by prefix.
 */
package com.obletor.core.util;

public class OSDetection {

    public static boolean runningInWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean runningInMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    /**
     * Evaluated once when the class loads; any other platform, such as Linux, leaves it null.
     */
    public static OperatingSystem OPERATING_SYSTEM =
            runningInWindows() ? OperatingSystem.WINDOWS :
            runningInMac() ? OperatingSystem.MACOS :
                    null;
}
