/*
 * Shuts down a resource and logs any failure as a warning instead of propagating it.
 */
package com.obletor.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ShutdownUtil.class);

    private ShutdownUtil() {
    }

    public static void continueOnException(Shutdownable resource) {
        // Only Exception is caught, so an Error still propagates.
        try {
            resource.shutdownResource();
        } catch (Exception e) {
            LOG.warn("Error occurred while shutting down resource", e);
        }
    }
}
