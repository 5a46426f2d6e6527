/*
 * Starts Weld SE together with OpenAmTestServer, then calls ExampleResource.call so that the bound
 * interceptor checks the entitlement before the method runs. Each test sets the server's answer,
 * makes the call, and checks either the returned text or the exception, along with what the server
 * received. The realm property is set before Weld starts, and a request context is activated
 * around each test because the resource and the entitlement context are request scoped.
 */
package org.talnonix.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.enterprise.context.control.RequestContextController;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talnonix.iam.example.ExampleResource;
import org.talnonix.rest.exception.AuthenticateException;
import org.talnonix.rest.exception.ForbiddenException;
import org.talnonix.rest.exception.ForbiddenException.Reason;

/**
 * Calls on a resource through EntitlementInterceptor, as Weld SE joins the library's beans.
 */
public class EntitlementTest {

    /**
     * An OpenAM answer that allows GET only and has empty attributes.
     */
    private static final String ALLOW_GET = "{\"body\":{\"actionsValues\":{\"GET\":true},\"attributes\":{}}}";

    private static WeldContainer container;
    /**
     * Static and never reset, because the filter added once in startContainer counts across all
     * tests, so tests compare values before and after a call.
     */
    private static int answersClosed;
    private RequestContextController requestContext;

    @BeforeClass
    public static void startContainer() throws Exception {
        System.setProperty("xlcRealmName", "testrealm");
        OpenAmTestServer.start();
        container = new Weld().initialize();
        // counts the OpenAM answers whose stream the library closes
        container.select(IamRestClientProducer.class).get().createRestClient().addFilter(new ClientFilter() {
            @Override
            public ClientResponse handle(ClientRequest request) {
                ClientResponse response = getNext().handle(request);
                // Wraps each answer's stream so that closing it bumps answersClosed, which
                // allowedCallRunsAfterAskingOpenAm uses to check that an answer read by the
                // library is closed.
                response.setEntityInputStream(new FilterInputStream(response.getEntityInputStream()) {
                    @Override
                    public void close() throws IOException {
                        answersClosed++;
                        super.close();
                    }
                });
                return response;
            }
        });
    }

    @AfterClass
    public static void stopContainer() {
        container.close();
        OpenAmTestServer.stop();
    }

    @Before
    public void startRequest() {
        // Set again before every test because
        // missingTokenIsRejectedBeforeOpenAmUnlessTheFilterIsOff turns it off, so test order does
        // not matter.
        System.setProperty("authTokenRequestFilterEnabled", "true");
        requestContext = container.select(RequestContextController.class).get();
        // Without an active request context the request-scoped beans cannot be obtained.
        requestContext.activate();
    }

    @After
    public void endRequest() {
        requestContext.deactivate();
    }

    /**
     * Within one active request context the container returns the same resource instance, so each
     * call overwrites the previous request's method, path and header.
     */
    private String call(String method, String path, String authorization) {
        ExampleResource resource = container.select(ExampleResource.class).get();
        resource.setRequest(method, path, authorization);
        return resource.call();
    }

    /**
     * Expects the call to be refused; fail throws an AssertionError, so its return of null is
     * never reached.
     */
    private ForbiddenException refused(int status, String body) {
        OpenAmTestServer.answer(status, body);
        try {
            call("GET", "stacks/12", "Bearer tok");
            fail("the call ran");
            return null;
        } catch (ForbiddenException e) {
            assertEquals("GET", e.getAction());
            assertEquals("stacks/12", e.getResource());
            return e;
        }
    }

    /**
     * For example answer("\"GET\":false", "") gives
     * {"body":{"actionsValues":{"GET":false},"attributes":{}}}.
     */
    private static String answer(String actionsValues, String attributes) {
        return "{\"body\":{\"actionsValues\":{" + actionsValues + "},\"attributes\":{" + attributes + "}}}";
    }

    @Test
    public void allowedCallRunsAfterAskingOpenAm() {
        OpenAmTestServer.answer(200, ALLOW_GET);
        int closed = answersClosed;
        assertEquals("GET stacks/12 ran", call("GET", "stacks/12", "Bearer tok"));
        // Exactly one more closed stream shows that the one OpenAM answer of this call was closed.
        assertEquals(closed + 1, answersClosed);
        assertEquals("/openam/ws/1/entitlement/entitlement", OpenAmTestServer.path);
        // The realm comes from the xlcRealmName property set in startContainer, and the resource
        // is the path as given.
        assertEquals("realm=testrealm&application=xlcRestAppl&resource=stacks/12", OpenAmTestServer.query);
        // "Bearer tok" reaches OpenAM as "oauth:tok" in the X-Query-Parameters header.
        assertEquals("oauth:tok", OpenAmTestServer.queryParamsHeader);
    }

    @Test
    public void deniedRestrictedAndFailedCallsAreRefusedWithTheirReason() {
        ForbiddenException denied = refused(200, answer("\"GET\":false", ""));
        assertEquals(Reason.DENIAL, denied.getReason());

        ForbiddenException restricted = refused(200, answer("\"GET\":false", "\"reason\":[\"restricted\"],\"details\":[\"a\",\"b\"]"));
        assertEquals(Reason.RESTRICTION, restricted.getReason());
        // The details arrive as one ';'-joined string and are compared as sets, so their order
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Arrays.asList(restricted.getDetails().split(";"))));

        ForbiddenException failed = refused(503, "down");
        assertEquals(Reason.ERROR, failed.getReason());
        // A non-200 answer becomes an ERROR whose details hold the status and the body.
        assertEquals("Received response with status code 503: down", failed.getDetails());
    }

    @Test
    public void missingTokenIsRejectedBeforeOpenAmUnlessTheFilterIsOff() {
        int requests = OpenAmTestServer.requests;
        // Both a missing header and "Bearer " followed by only a space must be rejected as
        // MISSING_AUTH_HEADER.
        for (String authorization : new String[] { null, "Bearer  " }) {
            try {
                call("GET", "stacks", authorization);
                fail("the call ran");
            } catch (AuthenticateException e) {
                assertEquals(AuthenticateException.AuthenticationFailureType.MISSING_AUTH_HEADER, e.getFailureType());
            }
        }
        System.setProperty("authTokenRequestFilterEnabled", "false");
        // Restarting the request context drops the request-scoped instances, so the next call is
        // made with new ones created after the property changed.
        requestContext.deactivate();
        requestContext.activate();
        assertEquals("DELETE stacks ran", call("DELETE", "stacks", null));
        // An unchanged count shows that neither the rejected calls nor the unchecked DELETE
        // reached OpenAM.
        assertEquals(requests, OpenAmTestServer.requests);
    }

    @Test
    public void decisionRules() {
        // allow wins over restricted
        OpenAmTestServer.answer(200, answer("\"GET\":true", "\"reason\":[\"restricted\"]"));
        assertEquals("GET stacks/12 ran", call("GET", "stacks/12", "Bearer tok"));
        // a method absent from actionsValues is denied
        assertEquals(Reason.DENIAL, refused(200, answer("\"POST\":true", "")).getReason());
        // a body without actionsValues or attributes fails, with no details
        for (String body : new String[] { "{\"body\":{\"attributes\":{}}}", "{\"body\":{\"actionsValues\":{}}}" }) {
            // Such a body is refused as an ERROR, and no details are set.
            ForbiddenException failed = refused(200, body);
            assertEquals(Reason.ERROR, failed.getReason());
            assertNull(failed.getDetails());
        }
    }

    @Test
    public void predefinedPathsLoseOneTrailingSlashAndOthersAreNormalizedByTheResource() {
        OpenAmTestServer.answer(200, ALLOW_GET);
        call("GET", "stacks/", "Bearer tok");
        // "stacks/" is sent as "stacks", with its one trailing slash dropped.
        assertTrue(OpenAmTestServer.query.endsWith("&resource=stacks"));
        call("GET", "accounts/3/", "Bearer tok");
        // "accounts/3/" keeps its slash because ExampleResource.normalizePath returns the path
        // unchanged.
        assertTrue(OpenAmTestServer.query.endsWith("&resource=accounts/3/"));
    }
}
