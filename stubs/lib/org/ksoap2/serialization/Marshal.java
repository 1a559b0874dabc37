// Stand-in for ksoap2 (not served) in CTRL L: reads reply values of one registered xsi:type.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface Marshal {

    // Called on the value's START_TAG; must leave the parser on its END_TAG
    Object readInstance(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException;

    void register(SoapSerializationEnvelope envelope);
}
