// Stand-in for the Facebook SDK (sign-in service): response of a Graph request.
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
