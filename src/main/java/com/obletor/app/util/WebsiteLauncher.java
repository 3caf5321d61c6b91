/*
 * Builds an https URL from the configured website domain and a path, then opens it in the default
 * browser through DesktopUtil, logging and rethrowing any browser launch failure as an unchecked
 * exception.
 */
package com.obletor.app.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;

import lombok.extern.slf4j.Slf4j;

/**
 * Wrapper to launch website with given path.
 *
 */
@Singleton
@Slf4j
public class WebsiteLauncher {

	private final DesktopUtil desktopUtil;
	private final AppSystemProperties systemProperties;

	/** Constructor with dependencies. */
	@Inject
	private WebsiteLauncher(final DesktopUtil desktopUtil, final AppSystemProperties systemProperties) {
		super();
		this.desktopUtil = desktopUtil;
		this.systemProperties = systemProperties;
	}

	/** Launch website at given {@code websitePath}. */
	public void launchWebsitePath(final String websitePath) {
		final String domain = systemProperties.getWebsiteDomain();
		final String url = String.format("https://%s/%s", domain, websitePath);
		launchUri(url);
	}

	/** Launch website at given {@code uri}. */
	public void launchUri(final String uri) {
		try {
			// URI.create throws IllegalArgumentException for a malformed string, and that
			// exception passes to the caller uncaught and unlogged.
			desktopUtil.launchBrowser(URI.create(uri));
		} catch (final IOException e) {
			final String message = String.format("Unable to launch browser for uri=%s", uri);
			log.error(message, e);
			throw new RuntimeException(message, e);
		}
	}
}
