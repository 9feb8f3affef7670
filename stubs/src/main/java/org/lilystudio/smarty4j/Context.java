/*
 * Stand-in written for this build of an unavailable outside library (the smarty4j template engine,
 * not on Maven Central). The engine is not rebuilt: the values a template is merged with.
 */
package org.lilystudio.smarty4j;

import java.util.HashMap;
import java.util.Map;

public class Context {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public void putAll(Map<String, ?> map) {
        values.putAll(map);
    }

    Object get(String name) {
        return values.get(name);
    }
}
