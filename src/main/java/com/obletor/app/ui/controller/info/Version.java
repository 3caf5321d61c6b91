/*
 * Holds, as compile-time constants, the version and build date that the version window shows.
 */
package com.obletor.app.ui.controller.info;

public final class Version {

    public static final String VERSION = "1.0.6";
    public static final String BUILD_DATE = "2021-03-22 17:39 UTC";
}
