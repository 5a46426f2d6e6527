/*
 * Fetches or renews an X-Auth-Token for a group by calling a remote endpoint with the caller's
 * access token. Both public methods build the same request through prepareWebResource and differ
 * only in GET versus PUT. Both share clientResponseToXAuthToken, which returns the body on 200 and
 * throws InternalErrorException otherwise.
 */
package org.talnonix.iam;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.talnonix.logging.LoggingUtils;
import org.talnonix.rest.exception.InternalErrorException;

public class XAuthTokenClient {

    private final Logger LOG = Logger.getLogger(XAuthTokenClient.class);

    @Inject
    @IamRestClient
    private Client client;

    /**
     * Resolved when the class is initialized, so the connection system properties must be set by
     * then; the group id is appended directly after the trailing slash.
     */
    private static final String XAUTH_SERVICE_URL = IamUtils.getOpenAmUrl() + "/xlc-os/x-auth-tokens/";
    private static final String ACCEPT_AUTHN_HEADER = "X-Accept-Authentication";
    private static final String QUERY_PARAMS_HEADER = "X-Query-Parameters";
    private static final String AUTHN_SCHEMA = "oauth";
    private static final String AUTHZ_SCHEMA = "oauth";
    private static final String AUTHZ_SCHEMA_SEPARATOR = ":";

    @PostConstruct
    public void init() {
        LOG.debug("Using Jersey client " + client.hashCode());
    }

    public String getXAuthToken(final String accessToken, final Long groupId) {
        ClientResponse clientResponse = prepareWebResource(accessToken, groupId).get(ClientResponse.class);
        LOG.debug("Getting XAuthToken for access token: " + LoggingUtils.maskPartially(accessToken) + " => " + clientResponse.getStatus());
        return clientResponseToXAuthToken(clientResponse);
    }

    public String updateXAuthToken(final String accessToken, final Long groupId) {
        // PUT asks the service to update the token; the response is handled exactly like the GET
        // case.
        ClientResponse clientResponse = prepareWebResource(accessToken, groupId).put(ClientResponse.class);
        LOG.debug("Updating XAuthToken for access token: " + LoggingUtils.maskPartially(accessToken) + " => " + clientResponse.getStatus());
        return clientResponseToXAuthToken(clientResponse);
    }

    private WebResource.Builder prepareWebResource(final String accessToken, final Long groupId) {
        // The group id is concatenated as text, e.g. group 7 gives ".../x-auth-tokens/7", and a
        // null id gives ".../x-auth-tokens/null".
        WebResource webResource = client.resource(XAUTH_SERVICE_URL + groupId);
        // Same header scheme as DecisionResourceClient: "oauth:" followed by the access token.
        return webResource.header(ACCEPT_AUTHN_HEADER, AUTHN_SCHEMA).header(QUERY_PARAMS_HEADER, AUTHZ_SCHEMA + AUTHZ_SCHEMA_SEPARATOR + accessToken);
    }

    private String clientResponseToXAuthToken(ClientResponse clientResponse) {
        if (clientResponse.getStatus() == 200) {
            return clientResponse.getEntity(String.class);
        } else {
            String message = "Error occured invoking openam to retrieve X-Auth-Token";
            // The body is read as the error details, logged, and then carried in the exception.
            String details = clientResponse.getEntity(String.class);
            LOG.error(message + ": " + details);
            throw new InternalErrorException(message, InternalErrorException.ErrorType.OPENAM, details);
        }
    }
}
