/*
 * Identifies a field by alias table name and name, with a free-form property map. It derives a key
 * "alias_name" and a where fragment "alias.name", both cached on first use. The two create
 * factories give either a named field or a fixed string that serves as both key and fragment.
 */
package com.rentedex.ctp.report.engine.bean;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleField implements IField {
    protected String aliasTableName;
    protected String name;
    private String key;
    private String whereSql;
    private Map<String, Object> properties = new HashMap<String, Object>();

    public String getAliasTableName() {
        return this.aliasTableName;
    }

    public void setAliasTableName(String aliasTableName) {
        this.aliasTableName = aliasTableName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String key() {
        // Cached after the first call, so alias and name must be set before it; t1 and amount give
        // "t1_amount".
        if (this.key == null)
            this.key = MessageFormat.format("{0}_{1}", this.aliasTableName, this.name);
        return this.key;
    }

    @Override
    public String whereSql() {
        if (this.whereSql == null)
            this.whereSql = MessageFormat.format("{0}.{1}", this.aliasTableName, this.name);
        return this.whereSql;
    }

    public void addProp(String key, Object value) {
        this.properties.put(key, value);
    }

    public Object getProp(String key) {
        return this.properties.get(key);
    }

    public static SimpleField create(String aliasTableName, String name) {
        // SimpleField is abstract, so the empty nested subclass provides a concrete instance.
        SimpleField.Field field = new SimpleField.Field();
        field.aliasTableName = aliasTableName;
        field.name = name;
        return field;
    }

    public static SimpleField create(final String key) {
        // Alias and name stay null here; both key and whereSql return the given string unchanged.
        return new SimpleField() {
            @Override
            public String key() {
                return key;
            }

            @Override
            public String whereSql() {
                return key;
            }
        };
    }

    private static class Field extends SimpleField {
    }
}
