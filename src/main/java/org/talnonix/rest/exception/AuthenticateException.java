package org.talnonix.rest.exception;

/**
 * The request could not be authenticated, for example because it carries no token.
 */
public class AuthenticateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum AuthenticationFailureType {
        MISSING_AUTH_HEADER
    }

    private final AuthenticationFailureType failureType;

    public AuthenticateException(String message, AuthenticationFailureType failureType) {
        super(message);
        this.failureType = failureType;
    }

    public AuthenticationFailureType getFailureType() {
        return failureType;
    }
}
