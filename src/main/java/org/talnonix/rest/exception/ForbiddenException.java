package org.talnonix.rest.exception;

/**
 * The action on the resource is not allowed. The reason tells whether the entitlement service
 * denied it, restricted it, or could not decide.
 */
public class ForbiddenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum Reason {
        DENIAL, ERROR, RESTRICTION
    }

    private final String details;
    private final String action;
    private final String resource;
    private final Reason reason;

    public ForbiddenException(String details, String action, String resource, Reason reason) {
        super("Action " + action + " is forbidden on resource " + resource);
        this.details = details;
        this.action = action;
        this.resource = resource;
        this.reason = reason;
    }

    public String getDetails() {
        return details;
    }

    public String getAction() {
        return action;
    }

    public String getResource() {
        return resource;
    }

    public Reason getReason() {
        return reason;
    }
}
