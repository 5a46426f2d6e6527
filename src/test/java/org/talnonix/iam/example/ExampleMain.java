/*
 * Runs one request from the command line inside a Weld SE container with an active request
 * context. It either fetches or renews an X-Auth-Token, or calls ExampleResource so that the
 * entitlement check runs first. It prints the result, or the library exception's type, reason,
 * message and details. The request context is deactivated in finally and the container is closed
 * by try-with-resources.
 */
package org.talnonix.iam.example;

import javax.enterprise.context.control.RequestContextController;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.talnonix.iam.XAuthTokenClient;
import org.talnonix.rest.exception.AuthenticateException;
import org.talnonix.rest.exception.ForbiddenException;
import org.talnonix.rest.exception.InternalErrorException;

/**
 * Runs one request of an application in Weld SE:
 * <METHOD> <path> [<access token>], x-auth-token <access token> <groupId> or
 * x-auth-token-renew <access token> <groupId>.
 */
public class ExampleMain {

    public static void main(String[] args) {
        try (WeldContainer container = new Weld().initialize()) {
            RequestContextController requestContext = container.select(RequestContextController.class).get();
            // ExampleResource is request scoped, so the context must be active before run selects
            // it.
            requestContext.activate();
            try {
                System.out.println(run(container, args));
            } catch (ForbiddenException e) {
                System.out.println("ForbiddenException " + e.getReason() + ": " + e.getMessage() + ", details: " + e.getDetails());
            } catch (AuthenticateException e) {
                System.out.println("AuthenticateException " + e.getFailureType() + ": " + e.getMessage());
            } catch (InternalErrorException e) {
                System.out.println("InternalErrorException " + e.getErrorType() + ": " + e.getMessage() + ", details: " + e.getDetails());
            } finally {
                requestContext.deactivate();
            }
        }
    }

    private static String run(WeldContainer container, String[] args) {
        if (args.length < 2) {
            throw new IllegalArgumentException("Usage: <METHOD> <path> [<access token>] | x-auth-token[-renew] <access token> <groupId>");
        }
        // "x-auth-token" and "x-auth-token-renew" both match here and need a third argument, the
        // groupId.
        if (args[0].startsWith("x-auth-token")) {
            XAuthTokenClient client = container.select(XAuthTokenClient.class).get();
            Long groupId = Long.valueOf(args[2]);
            // "x-auth-token-renew" renews with updateXAuthToken, while plain "x-auth-token"
            // fetches with getXAuthToken.
            return args[0].endsWith("-renew") ? client.updateXAuthToken(args[1], groupId) : client.getXAuthToken(args[1], groupId);
        }
        ExampleResource resource = container.select(ExampleResource.class).get();
        // The optional third argument is a bare token that is sent as "Bearer <token>"; without it
        // no Authorization header is sent, which EntitlementTest shows is rejected only while
        // authTokenRequestFilterEnabled is true.
        resource.setRequest(args[0], args[1], args.length > 2 ? "Bearer " + args[2] : null);
        return resource.call();
    }
}
