/*
 * Outcome of a version check; isCurrent holds only for CURRENT, not for either update state.
 */
package com.obletor.core.dto.support;

public enum CurrentVersionStatus {
	CURRENT,
	UPDATE_AVAILABLE,
	UPDATE_REQUIRED;

	public boolean isCurrent() {
		return this == CURRENT;
	}
}
