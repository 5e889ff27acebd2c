// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served): a named SOAP
// struct whose properties keep their order. Only the members pl.tallatia.api uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.getName(), soapObject);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The property's name at the index (used when the object is written out). */
    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public String getPropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        Object value = i < 0 ? null : values.get(i);
        return value == null ? "" : value.toString();
    }

    /**
     * With a missing property and a null default this answers null; ksoap2 answers "" there.
     */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        int i = names.indexOf(name);
        if (i < 0) return defaultThing == null ? null : defaultThing.toString();
        Object value = values.get(i);
        return value == null ? "" : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
