package com.rentedex.cdp.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * The facts a scenario's rules are evaluated against: named properties, which a script rule sees
 * as its variables.
 */
public class Context {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Context() {
    }

    public Context(Map<String, Object> properties) {
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
