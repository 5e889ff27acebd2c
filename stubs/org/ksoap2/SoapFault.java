// Stand-in for ksoap2-android's org.ksoap2.SoapFault (not served): a fault answered by the server.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * Only the fault string is kept, as the message; ksoap2's SoapFault also has faultcode and
     * detail.
     */
    public SoapFault(String faultString) {
        super(faultString);
    }
}
