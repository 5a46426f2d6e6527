/*
 * Runs around resource method calls. When the target is a RequestAwareResource, it fills the
 * EntitlementContext and runs the validator before the call proceeds. A failed check throws, so
 * the resource method is not invoked. Other targets proceed unchecked.
 */
package org.talnonix.iam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.talnonix.rest.AuthorizationTokenResolver;
import org.talnonix.rest.RequestAwareResource;
import org.talnonix.rest.ResourceInterceptorBinding;
import org.talnonix.rest.exception.ForbiddenException;

@Interceptor
@ResourceInterceptorBinding
public class EntitlementInterceptor implements Serializable {

    private static final long serialVersionUID = 6278017503199479842L;

    private static Logger LOG = Logger.getLogger(EntitlementInterceptor.class);

    @Inject
    protected EntitlementContext entitlementCtx;

    @Inject
    protected EntitlementValidator entitlementValidator;

    @Inject
    private AuthorizationTokenResolver authTokenResolver;

    /**
     * Collection paths mapped to themselves; only these exact relative paths skip the target's own
     * normalization.
     */
    private Map<String, String> predefinedPaths = new HashMap<String, String>();

    public EntitlementInterceptor() {
        predefinedPaths.put("stacks", "stacks");
        predefinedPaths.put("accounts", "accounts");
        predefinedPaths.put("users", "users");
        predefinedPaths.put("projects", "projects");
    }

    @AroundInvoke
    public Object setupEntitlement(InvocationContext invocationContext) throws Exception {
        if (invocationContext.getTarget() instanceof RequestAwareResource) {
            authorizeRequest(invocationContext);
        }
        return invocationContext.proceed();
    }

    private void authorizeRequest(InvocationContext invocationContext) {

        LOG.debug("Intercepted request on resource - request will be authorized.");

        // initialize entitlement context bean
        RequestAwareResource target = (RequestAwareResource) invocationContext.getTarget();

        // The token is set before validation, which rejects it if it is blank.
        entitlementCtx.setAccessToken(authTokenResolver.get(target));

        String relativeRequestPath = target.getRelativeRequestPath();
        // Drops one trailing slash so "stacks/" matches the "stacks" entry; "stacks//" still would
        // not match.
        if (relativeRequestPath.endsWith("/")) {
            relativeRequestPath = relativeRequestPath.substring(0, relativeRequestPath.length() - 1);
        }

        // The HTTP method is the action later looked up in the decision service's actionsValues.
        entitlementCtx.setAction(target.getHttpMethod());

        // Lookup is an exact, case-sensitive key match; for example, "users" maps to "users",
        // while "users/42" falls through to normalizePath().
        String predefinedPath = predefinedPaths.get(relativeRequestPath);
        if (StringUtils.isNotBlank(predefinedPath)) {
            entitlementCtx.setResource(predefinedPath);
        } else {
            // other paths are normalized by the target resource
            entitlementCtx.setResource(target.normalizePath());
        }

        try {
            // Must come after all three context fields are set, since validate() reads them.
            entitlementValidator.validate();
        } catch (ForbiddenException e) {
            throw e;
        }
    }

}
