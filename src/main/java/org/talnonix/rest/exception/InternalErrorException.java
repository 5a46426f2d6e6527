/*
 * Carries a failure of a service that a request depends on: the ErrorType names the service and
 * the details hold its answer text. XAuthTokenClientTest expects a 401 OpenAM answer's body, "bad
 * token", back as the details.
 */
package org.talnonix.rest.exception;

/**
 * A service that the request depends on failed.
 */
public class InternalErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        OPENAM
    }

    private final ErrorType errorType;
    private final String details;

    public InternalErrorException(String message, ErrorType errorType, String details) {
        super(message);
        this.errorType = errorType;
        this.details = details;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDetails() {
        return details;
    }
}
