/*
 * Wraps Platform.exit in an instance method that can be called through an injected object.
 */
package com.obletor.app.ui.util;

import javafx.application.Platform;

public class SystemExit {
    public SystemExit() {}

    public void exit() {
        Platform.exit();
    }
}
