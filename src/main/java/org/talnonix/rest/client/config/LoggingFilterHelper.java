package org.talnonix.rest.client.config;

import org.talnonix.logging.LoggingUtils;

/**
 * Masks the URIs that the client filters log.
 */
public final class LoggingFilterHelper {

    /**
     * Masks the ids in the path and query of a whole URI, as LoggingUtils.maskResource does. The
     * scheme, host and port are kept.
     */
    public static String maskPath(String uri) {
        int path = uri.indexOf('/', uri.indexOf("//") + 2);
        if (path < 0) {
            return uri;
        }
        return uri.substring(0, path) + LoggingUtils.maskResource(uri.substring(path));
    }

    private LoggingFilterHelper() {
    }
}
