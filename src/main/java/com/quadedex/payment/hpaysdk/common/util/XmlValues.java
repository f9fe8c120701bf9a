/*
 * Holds string key-value pairs in a HashMap, with map-based equality and a quoted text form. get
 * returns null for a missing key, equals compares two instances by size and then entry by entry,
 * and hashCode delegates to the map so that equal instances hash alike.
 */
package com.quadedex.payment.hpaysdk.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class XmlValues {
    private HashMap<String, String> values = new HashMap<String, String>();

    public XmlValues () {
    }

    public String get(String key) {

        // Also yields null when the key is stored with a null value, so a null result does not
        // prove the key is absent.
        if (this.values.containsKey(key)) {
            return this.values.get(key);
        }

        return null;
    }

    public void put(String key, String value) {

        // A repeated key replaces its earlier value.
        this.values.put(key, value);
    }

    public boolean isEmpty() {

        // The map is created with the object, so in practice only the size test decides.
        return this.values == null || this.values.size() <= 0;
    }

    public Set<String> keys() {

        return this.values.keySet();
    }

    public boolean matches(String key, String value) {

        return this.values.containsKey(key) && this.values.get(key).equals(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {

            return false;
        }

        if (!(obj instanceof XmlValues)) {

            return false;
        }

        XmlValues values = (XmlValues) obj;

        if (this.isEmpty() && values.isEmpty()) {

            return true;
        } else if (this.isEmpty() || values.isEmpty()) {

            return false;
        }

        // Equal sizes plus every key of the other instance matching here means both hold exactly
        // the same entries; for example {a:1} against {a:1, b:2} stops at this size check.
        if (this.keys().size() != values.keys().size()) {

            return false;
        }

        for (String key : values.keys()) {
            if (!this.matches(key, values.get(key))) {

                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {

        return this.values.hashCode();
    }

    @Override
    public String toString() {
        // Produces text such as {'a':'1', 'b':'2'}, with pairs in HashMap iteration order, which
        // is not insertion order.
        StringBuffer buffer = new StringBuffer("{");
        Iterator<String> iterator = this.keys().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            // Before the first pair the buffer holds only the opening brace, so a length above one
            // means a separator is needed.
            if (buffer.length() > 1) {
                buffer.append(", ");
            }
            buffer.append("'" + key + "'");
            buffer.append(":");
            buffer.append("'" + this.get(key) + "'");

        }

        return buffer.append("}").toString();
    }
}
