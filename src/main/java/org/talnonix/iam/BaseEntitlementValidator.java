/*
 * Enforces an authorization check for the current request using the values held in the injected
 * EntitlementContext. validate() returns at once when the config switch turns checking off.
 * Otherwise it rejects a blank access token, then asks the subclass's isAllowed for a Decision on
 * the token, action and resource. Any answer other than ALLOW becomes a ForbiddenException. The
 * context must be filled before validate() is called, since the token, action and resource are
 * read only from there.
 */
package org.talnonix.iam;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.talnonix.config.ConfigParam;
import org.talnonix.logging.LoggingUtils;
import org.talnonix.rest.exception.AuthenticateException;
import org.talnonix.rest.exception.AuthenticateException.AuthenticationFailureType;
import org.talnonix.rest.exception.ForbiddenException;
import org.talnonix.rest.exception.ForbiddenException.Reason;

public abstract class BaseEntitlementValidator {

    private static Logger LOG = Logger.getLogger(BaseEntitlementValidator.class);

    /**
     * Request data read by validate(); the interceptor sets its fields before calling in.
     */
    @Inject
    private EntitlementContext entitlementCtx;

    /**
     * Config switch for the whole check; when it is false, validate() returns without looking at
     * the token.
     */
    @Inject
    @ConfigParam
    private Boolean authTokenRequestFilterEnabled = false;

    public void validate() {
        if (!isAuthTokenRequired()) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluating authentication using entitlement context " + entitlementCtx.toString());
        }

        // A blank token fails with AuthenticateException before any remote decision is requested.
        validateToken();
        Decision decision = isAllowed(entitlementCtx.getAccessToken(), entitlementCtx.getAction(), entitlementCtx.getResource());
        String errorMessage;

        switch (decision.getAnswer()) {
        case DENY:
            errorMessage = "User is not allowed to access resource";
            LOG.info(LoggingUtils.maskResource(errorMessage));
            throw new ForbiddenException(decision.getDetails(), entitlementCtx.getAction(), entitlementCtx.getResource(), Reason.DENIAL);
        case FAILED:
            errorMessage = "Error occured when validating entitlements for resource";
            LOG.warn(LoggingUtils.maskResource(errorMessage));
            throw new ForbiddenException(decision.getDetails(), entitlementCtx.getAction(), entitlementCtx.getResource(), Reason.ERROR);
        case RESTRICTED:
            errorMessage = "User is restricted to access resource";
            // Only the RESTRICTED case adds the decision details to the log line; for example,
            // details "quota" give "..., because: quota", and null details add nothing.
            String explanation = decision.getDetails() == null ? "" : ", because: " + decision.getDetails();
            LOG.info(LoggingUtils.maskResource(errorMessage) + explanation);
            throw new ForbiddenException(decision.getDetails(), entitlementCtx.getAction(), entitlementCtx.getResource(), Reason.RESTRICTION);
        case ALLOW:
            break;
        }
    }

    /**
     * Subclasses supply the decision; validate() only acts on its answer.
     */
    protected abstract Decision isAllowed(final String accessToken, final String action, final String resource);

    private boolean isAuthTokenRequired() {
        if (!authTokenRequestFilterEnabled) {
            LOG.warn("Authentication filter disabled! This is only acceptable in development mode");
            LOG.debug("Skipped validation for path: " + LoggingUtils.maskResource(entitlementCtx.getResource()));
            return false;
        }
        return true;
    }

    private void validateToken() {
        if (StringUtils.isBlank(entitlementCtx.getAccessToken())) {
            throw new AuthenticateException("Oauth token header cannot be empty", AuthenticationFailureType.MISSING_AUTH_HEADER);
        }
    }
}
