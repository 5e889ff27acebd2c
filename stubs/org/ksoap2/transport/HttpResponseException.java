// Stand-in for ksoap2-android's org.ksoap2.transport.HttpResponseException (not served).
package org.ksoap2.transport;

import java.io.IOException;

/** The server answered with an HTTP status that carries no SOAP answer. */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
