/*
 * Immutable holder of a software version string and an operating system, built through a Lombok
 * builder with getters.
 */
package com.obletor.core.dto.support;

import com.obletor.core.util.OperatingSystem;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class SoftwareStatusDto {
	
	private final String softwareVersion;
	private final OperatingSystem operatingSystem;
}
