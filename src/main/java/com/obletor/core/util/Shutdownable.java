/*
 * A resource whose shutdown may throw any checked exception.
 */
package com.obletor.core.util;

public interface Shutdownable {
    void shutdownResource() throws Exception;
}
