package com.rentedex.apps.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a tree shown in the pages: id, parent id, name, whether it is a category, and more
 * properties.
 */
public class TreeNode<T> {

    private T id;
    private T parentId;
    private String name;
    private boolean category;
    private Map<String, Object> properties = new HashMap<String, Object>();

    public T getId() {
        return id;
    }

    public void setId(T id) {
        this.id = id;
    }

    public T getParentId() {
        return parentId;
    }

    public void setParentId(T parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** a category (a folder) rather than a leaf */
    public boolean isCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    /** more about the node (for a report: title, type, module) */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
