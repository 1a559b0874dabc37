// Stand-in for ksoap2 (not served) in CTRL L: POSTs the envelope over HTTP and parses the reply into it.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    private final String url;
    // When true, call keeps the reply text in responseDump
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * This returns nothing, unlike ksoap2, whose call with headers returns the reply's headers.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        if (headers != null) {
            for (HeaderProperty header : headers)
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        // A status outside 200 to 299 gives a plain IOException, while ksoap2 throws its
        // HttpResponseException, which also carries the status code.
        if (status < 200 || status > 299) {
            connection.disconnect();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
        }
        String replyText = reply.toString("UTF-8");
        if (debug)
            responseDump = replyText;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(replyText));
        envelope.parse(parser);
    }
}
