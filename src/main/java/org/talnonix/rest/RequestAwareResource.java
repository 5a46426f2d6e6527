package org.talnonix.rest;

/**
 * A REST resource that knows the request it serves. The application's resources implement it.
 */
public interface RequestAwareResource {

    /**
     * The request path relative to the application's root, for example "stacks/12".
     */
    public String getRelativeRequestPath();

    public String getHttpMethod();

    /**
     * The resource name that entitlements are checked against for this request's path.
     */
    public String normalizePath();

    /**
     * The value of the request header of that name, or null where there is none.
     */
    public String getRequestHeader(String name);
}
