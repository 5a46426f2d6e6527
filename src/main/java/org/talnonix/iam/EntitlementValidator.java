/*
 * Concrete validator that delegates each decision to DecisionResourceClient, so every check makes
 * one remote GET.
 */
package org.talnonix.iam;

import javax.inject.Inject;

public class EntitlementValidator extends BaseEntitlementValidator {

    @Inject
    private DecisionResourceClient client;

    @Override
    public Decision isAllowed(final String accessToken, final String action, final String resource) {
        return client.isAllowed(accessToken, action, resource);
    }

}
