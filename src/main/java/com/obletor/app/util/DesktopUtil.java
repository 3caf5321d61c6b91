package com.obletor.app.util;

import com.google.inject.Singleton;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Collection of common desktop utilities. Right now includes web browser
 * launcher.
 *
 */
@Singleton
class DesktopUtil {

	/**
	 * Executes the {@link Desktop#browse(URI)} method.
	 *
	 * @param uri
	 *            the URI to be opened.
	 * @throws IOException
	 *             if the user default browser is not found, or it fails to be
	 *             launched, or the default handler application failed to be
	 *             launched.
	 */
	void launchBrowser(final URI uri) throws IOException {
		// Desktop.getDesktop() throws unchecked exceptions when running headless or when desktop
		// browsing is unsupported, so callers catching IOException do not see them.
		Desktop.getDesktop().browse(uri);
	}

}
