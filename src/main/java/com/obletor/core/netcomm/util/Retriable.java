/*
 * A single-method callback run by Retry, whose E type lets a checked exception pass through with
 * its own type.
 */
package com.obletor.core.netcomm.util;

public interface Retriable<T, E extends Throwable> {

	public T getWithRetry() throws E;

}
