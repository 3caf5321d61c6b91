package com.obletor.app.util;

import com.google.inject.Singleton;

/**
 * System properties helper.
 *
 */
@Singleton
public class AppSystemProperties {

	/**
	 * Returns the user home override property if set, otherwise the value of
	 * {@code user.home} (falling back to {@code user.dir}).
	 */
	public String getUserHome() {
		final String userHomeOverride = System.getProperty("com.audiozirrus.override.user.home");
		// The override wins whenever it is set; user.dir is used only when user.home itself is
		// absent.
		return userHomeOverride == null ? System.getProperty("user.home", getUserDir()) : userHomeOverride;
	}

	/** Returns value of {@code user.dir} system property. */
	public String getUserDir() {
		return System.getProperty("user.dir");
	}

	/** Returns flag to debug audio-related activities. */
	public boolean getDebugAudioOutput() {
		// parseBoolean gives true only for "true" in any letter case; any other value, or none,
		// gives false.
		return Boolean.parseBoolean(System.getProperty("com.audiozirrus.app.debugaudio", "false"));
	}

	/** Returns flag to signal that application operates in local dev mode. */
	public boolean getDeveloperMode() {
		return Boolean.parseBoolean(System.getProperty("com.audiozirrus.app.devmode", "false"));
	}

	/** Returns flag to signal that application operates with local server. */
	public boolean getLocalServerMode() {
		return Boolean.parseBoolean(System.getProperty("com.audiozirrus.app.localserver", "false"));
	}

	/** Returns profile name. */
	public String getProfileName() {
		// There is no default, so this returns null when the property is unset.
		return System.getProperty("com.audiozirrus.app.profile");
	}

	/** Returns domain to use (if user is navigated to external website). */
	public String getWebsiteDomain() {
		return System.getProperty("com.audiozirrus.app.website.domain", "www.website.example");
	}

}
