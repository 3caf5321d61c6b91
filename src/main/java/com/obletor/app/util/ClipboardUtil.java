package com.obletor.app.util;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * Utility class to work with user clipboards.
 *
 */
public class ClipboardUtil {
	/** Place given content on the system clipboard. */
	public void setContent(final ClipboardContent contentToCopy) {
		// JavaFX allows the system clipboard only on the FX application thread.
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		clipboard.setContent(contentToCopy);
	}
}
