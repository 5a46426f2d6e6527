/*
 * Asks a remote entitlement service whether an access token may perform an HTTP method on a
 * resource, and converts the reply into a Decision. isAllowed sends one GET carrying realm,
 * application and resource as query parameters and the token in a header. A 200 reply is parsed by
 * getDecision; any other status becomes FAILED with the status and body. Both paths close the
 * response. The Jersey client is injected, and the producer shown hands out one shared instance.
 */
package org.talnonix.iam;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talnonix.config.ConfigParam;
import org.talnonix.iam.Decision.DecisionAnswer;
import org.talnonix.logging.LoggingUtils;

public class DecisionResourceClient {

    private final Logger LOG = Logger.getLogger(DecisionResourceClient.class);

    @Inject
    @IamRestClient
    private Client client;

    /**
     * Built once when the class is initialized, so the connection system properties must already
     * be set then; IamUtils throws if any of them is empty.
     */
    public static final String DECISION_SERVICE_URL = IamUtils.getOpenAmUrl() + "/ws/1/entitlement/entitlement";
    public static final String QUERY_PARAM_REALM = "realm";
    public static final String QUERY_PARAM_APPLICATION = "application";
    public static final String QUERY_PARAM_RESOURCE = "resource";
    public static final String ACCEPT_AUTHN_HEADER = "X-Accept-Authentication";
    public static final String QUERY_PARAMS_HEADER = "X-Query-Parameters";
    public static final String AUTHN_SCHEMA = "oauth";
    public static final String AUTHZ_SCHEMA = "oauth";
    public static final String AUTHZ_SCHEMA_SEPARATOR = ":";

    private static final String REASON_ATTRIBUTE_KEY = "reason";
    private static final String REASON_RESTRICTED_VALUE = "restricted";
    private static final String DETAIL_ATTRIBUTE_KEY = "details";

    @Inject
    @ConfigParam
    private String xlcRealmName;

    /**
     * Starts at the built URL; the setter can replace it before isAllowed is called.
     */
    private String decisionServiceUrl = DECISION_SERVICE_URL;

    @PostConstruct
    public void init() {
        LOG.debug("Using Jersey client " + client.hashCode());
    }

    public Decision isAllowed(final String accessToken, final String method, final String resource) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("evaluating access for token=[" + LoggingUtils.maskPartially(accessToken) + "], method=[" + method + "], resource=[" + LoggingUtils.maskResource(resource) + "]");
        }

        // Query parameters are the realm from config, the fixed application name, and the resource
        // as given by the context.
        WebResource webResource = client.resource(decisionServiceUrl).queryParam(QUERY_PARAM_REALM, xlcRealmName).queryParam(QUERY_PARAM_APPLICATION, IamUtils.REST_SERVICE_NAME)
                .queryParam(QUERY_PARAM_RESOURCE, resource);

        // The token travels in a header as "oauth:<token>"; for example, token abc gives
        // "oauth:abc".
        ClientResponse clientResponse = webResource.header(ACCEPT_AUTHN_HEADER, AUTHN_SCHEMA).header(QUERY_PARAMS_HEADER, AUTHZ_SCHEMA + AUTHZ_SCHEMA_SEPARATOR + accessToken)
                .get(ClientResponse.class);

        Decision decision;
        if (clientResponse.getStatus() == 200) {
            decision = getDecision(clientResponse, method);
        } else {
            // Stays null if reading the body fails, so the FAILED details then hold only the
            // status, e.g. "Received response with status code 500".
            String responseBody = null;
            try {
                StringWriter writer = new StringWriter();
                IOUtils.copy(clientResponse.getEntityInputStream(), writer, "UTF-8");
                responseBody = writer.toString();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Failed to validate entitlements, status code: " + clientResponse.getStatus() + ", response: " + responseBody);
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            } finally {
                clientResponse.close();
            }
            decision = new Decision(DecisionAnswer.FAILED, "Received response with status code " + clientResponse.getStatus() + (responseBody != null ? ": " + responseBody : ""));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("access for token=[" + LoggingUtils.maskPartially(accessToken) + "], method=[" + method + "], resource=[" + LoggingUtils.maskResource(resource) + "] is "
                    + decision);
        }
        return decision;
    }

    /**
     * Reads JSON with body.actionsValues and body.attributes objects; the method name (for example
     * GET) is looked up in actionsValues, and a missing or null entry counts as false.
     */
    private Decision getDecision(ClientResponse clientResponse, String method) {
        try {
            boolean answer = false;
            Map<String, Set<String>> attrs = new HashMap<String, Set<String>>();

            // Decoded with the platform default charset, since no charset is given.
            Reader reader = new InputStreamReader(clientResponse.getEntityInputStream());
            JSONTokener tokener = new JSONTokener(reader);
            JSONObject root = new JSONObject(tokener);
            JSONObject body = root.getJSONObject("body");
            JSONObject actionsValues = body.getJSONObject("actionsValues");

            if (!actionsValues.isNull(method)) {
                answer = actionsValues.getBoolean(method);
            }

            JSONObject attributes = body.getJSONObject("attributes");
            // Each attribute value is cast to a JSON array of strings and copied into a set, so
            // duplicate values collapse.
            Iterator<String> attrIt = attributes.keys();

            while (attrIt.hasNext()) {
                String key = attrIt.next();
                Set<String> values = new HashSet<String>();

                JSONArray vals = (JSONArray) attributes.get(key);
                for (int i = 0; i < vals.length(); i++) {
                    values.add(vals.getString(i));
                }
                attrs.put(key, values);
            }

            // An allowed action wins even when restriction attributes are present.
            if (answer) {
                return new Decision(DecisionAnswer.ALLOW);
            }

            // A denial becomes RESTRICTED only when the reason attribute contains "restricted";
            // details values are joined with ';', e.g. {"a","b"} gives "a;b" in set iteration
            // order.
            if (attrs.get(REASON_ATTRIBUTE_KEY) != null && attrs.get(REASON_ATTRIBUTE_KEY).contains(REASON_RESTRICTED_VALUE)) {
                String details = null;
                if (attrs.containsKey(DETAIL_ATTRIBUTE_KEY)) {
                    details = StringUtils.join(attrs.get(DETAIL_ATTRIBUTE_KEY).toArray(), ';');
                }
                return new Decision(DecisionAnswer.RESTRICTED, details);
            }

            // Any other denial, including an action absent from actionsValues, is DENY.
            return new Decision(DecisionAnswer.DENY);
        } catch (JSONException e) {
            return new Decision(DecisionAnswer.FAILED);
        } finally {
            clientResponse.close();
        }
    }

    public String getDecisionServiceUrl() {
        return decisionServiceUrl;
    }

    public void setDecisionServiceUrl(String decisionServiceUrl) {
        this.decisionServiceUrl = decisionServiceUrl;
    }
}
