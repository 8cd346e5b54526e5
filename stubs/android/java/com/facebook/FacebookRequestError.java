// Stand-in for the Facebook SDK (sign-in service): error of a Graph request.
package com.facebook;

public final class FacebookRequestError {

    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
