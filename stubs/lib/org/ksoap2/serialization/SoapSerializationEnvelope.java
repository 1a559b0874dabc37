// Stand-in for ksoap2 (not served) in CTRL L: writes the SOAP 1.1 request and reads the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    // true: the operation element declares its namespace as default, so its children are in it too
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object response;
    private final Map<String, Marshal> mappings = new HashMap<>();

    // Only SOAP 1.1 (VER11) is written
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    // Reply values of xsi:type namespace:name are read by marshal (clazz is the type it yields)
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        mappings.put(namespace + " " + name, marshal);
    }

    // The first child of the reply's operation element, as read by parse
    public Object getResponse() {
        return response;
    }

    public String createRequest() {
        String tag = (dotNet ? "" : "n0:") + bodyOut.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><v:Body><").append(tag)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name).append(property.value == null ? " i:nil=\"true\"/>"
                    : '>' + escape(String.valueOf(property.value)) + "</" + property.name + '>');
        }
        // No v:Header element is written, while ksoap2 always writes one, empty when there are no
        // headers.
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")
                    && parser.nextTag() == XmlPullParser.START_TAG) {
                // A Fault in the body is read like any reply element, so the response becomes the
                // value of its first child, while ksoap2's getResponse throws a SoapFault instead.
                if (parser.nextTag() == XmlPullParser.START_TAG)
                    response = readValue(parser);
            }
        }
    }

    // Reads the element at the parser's START_TAG, leaving the parser on its END_TAG
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            parser.nextText();
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeName = type.substring(colon + 1);
            String typeNamespace = colon < 0 ? null : parser.getNamespace(type.substring(0, colon));
            Marshal marshal = mappings.get(typeNamespace + " " + typeName);
            if (marshal != null)
                return marshal.readInstance(parser, typeNamespace, typeName);
            if (typeName.equals("int"))
                return Integer.valueOf(parser.nextText().trim());
            if (typeName.equals("Array")) {
                Vector<Object> items = new Vector<>();
                while (parser.nextTag() == XmlPullParser.START_TAG)
                    items.add(readValue(parser));
                return items;
            }
        }
        // Anything else: a SoapObject of its child elements (maps, even empty, and map items), or else its text
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = type != null && type.endsWith(":Map") ? new SoapObject(namespace, name) : null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                PropertyInfo property = new PropertyInfo();
                property.setName(parser.getName());
                property.setValue(readValue(parser));
                object.addProperty(property);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Leaf text comes back as a plain String, while ksoap2 gives a SoapPrimitive, whose
        // toString is that text.
        return object != null ? object : text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
