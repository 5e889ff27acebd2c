// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (not served): POSTs the
// envelope to the URL and reads the answer into the envelope. Only the members pl.tallatia.api uses.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    private int lastResponseCode;

    /** When set, the last request and answer are kept in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        // Any envelope that is not a SoapSerializationEnvelope fails this cast with a
        // ClassCastException in this stub, whereas ksoap2 writes any SoapEnvelope.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        String request = env.write();
        if (debug) requestDump = request;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try {
            try (OutputStream os = connection.getOutputStream()) {
                os.write(request.getBytes(StandardCharsets.UTF_8));
            }
            lastResponseCode = connection.getResponseCode();
            InputStream is = lastResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = is == null ? "" : readAll(is);
            if (debug) responseDump = answer;
            // a fault comes with status 500; any other error status carries no SOAP answer
            if (lastResponseCode != 200 && !(lastResponseCode == 500 && answer.contains("Fault"))) {
                throw new HttpResponseException(lastResponseCode);
            }
            env.parse(answer);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * This stub hands back only the status code of the last call, fixed at this moment; ksoap2
     * instead opens a new connection to the URL here.
     */
    public ServiceConnection getServiceConnection() throws IOException {
        final int code = lastResponseCode;
        return new ServiceConnection() {
            @Override
            public int getResponseCode() {
                return code;
            }
        };
    }

    private static String readAll(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
