/*
 * Carries the token, action and resource that the interceptor sets and the validator reads.
 */
package org.talnonix.iam;

public interface EntitlementContext {
    public String getAction();

    public void setAction(String action);

    public String getResource();

    public void setResource(String resource);

    public String getAccessToken();

    public void setAccessToken(String accessToken);

}
