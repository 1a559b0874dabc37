// Stand-in for ksoap2 (not served) in CTRL L: one named property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // Kept for callers; requests write every value as text whatever its type
    public void setType(Object type) {
    }
}
