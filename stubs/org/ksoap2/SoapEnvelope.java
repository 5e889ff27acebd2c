// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any Maven repository):
// only the members pl.tallatia.api uses, written from its callers.
package org.ksoap2;

/** A SOAP envelope: what goes out (bodyOut) and what came back (bodyIn). */
public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The parsed body of the answer: a SoapObject, or a SoapFault when the server answered one. */
    public Object bodyIn;
    /** The request object put in the body. */
    public Object bodyOut;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
