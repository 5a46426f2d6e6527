package org.talnonix.rest;

/**
 * Reads the access token of a request from its "Authorization: Bearer <token>" header.
 */
public class AuthorizationTokenResolver {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_PREFIX = "Bearer ";

    /**
     * Returns null where the request has no bearer token.
     */
    public String get(RequestAwareResource resource) {
        String header = resource.getRequestHeader(AUTHORIZATION_HEADER);
        if (header == null || !header.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            return null;
        }
        return header.substring(BEARER_PREFIX.length());
    }
}
