/*
 * Holds the action, resource and access token that the entitlement check uses, in one
 * request-scoped bean, so each request reads and writes only its own values through the
 * EntitlementContext interface. toString masks the values before they can reach a log.
 */
package org.talnonix.iam;

import javax.enterprise.context.RequestScoped;

import org.talnonix.logging.LoggingUtils;

/**
 * The EntitlementContext of the current request.
 */
@RequestScoped
public class RequestEntitlementContext implements EntitlementContext {

    private String action;
    private String resource;
    private String accessToken;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public void setResource(String resource) {
        this.resource = resource;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "EntitlementContext [action=" + action + ", resource=" + LoggingUtils.maskResource(resource) + ", accessToken="
                + LoggingUtils.maskPartially(accessToken) + "]";
    }
}
