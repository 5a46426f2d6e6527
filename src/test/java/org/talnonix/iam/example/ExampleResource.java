/*
 * A request-scoped resource whose method, path and Authorization header are set by setRequest
 * before call. call returns, for example, "GET stacks/12 ran" only after the bound interceptor has
 * let the request through. normalizePath returns the path unchanged.
 */
package org.talnonix.iam.example;

import javax.enterprise.context.RequestScoped;

import org.talnonix.rest.RequestAwareResource;
import org.talnonix.rest.ResourceInterceptorBinding;

/**
 * An application's REST resource: its request is set by the caller, and its call is authorized by
 * EntitlementInterceptor before it runs.
 */
@RequestScoped
public class ExampleResource implements RequestAwareResource {

    private String method;
    private String path;
    private String authorization;

    public void setRequest(String method, String path, String authorization) {
        this.method = method;
        this.path = path;
        this.authorization = authorization;
    }

    @ResourceInterceptorBinding
    public String call() {
        return method + " " + path + " ran";
    }

    @Override
    public String getRelativeRequestPath() {
        return path;
    }

    @Override
    public String getHttpMethod() {
        return method;
    }

    @Override
    public String normalizePath() {
        return path;
    }

    @Override
    public String getRequestHeader(String name) {
        // Only the Authorization header is known, matched case-insensitively; any other name gives
        // null.
        return "Authorization".equalsIgnoreCase(name) ? authorization : null;
    }
}
