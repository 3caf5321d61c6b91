/*
 * Unchecked exception that carries only a message string to its caller.
 */
package com.obletor.core.dto.compat;

public class ProjectCompatibilityException extends RuntimeException {
	public ProjectCompatibilityException(String message) {
		super(message);
	}
}
