// Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection (not served).
package org.ksoap2.transport;

import java.io.IOException;

/** The HTTP connection of the last call. */
public interface ServiceConnection {
    int getResponseCode() throws IOException;
}
