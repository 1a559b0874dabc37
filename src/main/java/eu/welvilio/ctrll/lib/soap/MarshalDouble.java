/*
 * Lets a ksoap2 envelope turn xsd:double elements into Double objects. Call register on the
 * envelope before parsing the reply.
 */
package eu.welvilio.ctrll.lib.soap;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ksoap2 Marshal for xsd:double: once registered on an envelope, reply values of that type are
 * read as Double instead of String.
 */
public class MarshalDouble implements Marshal {

    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
        // Reads the element's text content. For example, "12.5" becomes 12.5, while empty or
        // non-numeric text throws NumberFormatException.
        return Double.valueOf(parser.nextText());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        // Maps the type name "double" in the XML Schema namespace to Double and this marshal.
        envelope.addMapping(XSD, "double", Double.class, this);
    }
}
