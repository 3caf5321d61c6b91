/*
 * Immutable result of a version check, holding its status, the current version string and a
 * download URL, built with a Lombok builder.
 */
package com.obletor.core.dto.support;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class VersionCheckSummaryDto {
	
	private final CurrentVersionStatus versionStatus;
	private final String currentVersion;
	private final String downloadUrl;
}
