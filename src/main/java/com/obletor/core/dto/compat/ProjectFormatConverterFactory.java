/*
 * Guice singleton that creates a fresh ProjectFormatConverter for the given user id on each call.
 */
package com.obletor.core.dto.compat;

import com.google.inject.Singleton;

@Singleton
public class ProjectFormatConverterFactory {
	public ProjectFormatConverter createProjectFormatConverter(String currentUserId) {
		return new ProjectFormatConverter(currentUserId);
	}
}
