// Stand-in for ksoap2 (not served) in CTRL L: a SOAP element with properties kept in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    // The value of the first property with this name
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name))
                return property.value;
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    public int getPropertyCount() {
        return properties.size();
    }
}
