package com.rentedex.apps.common.bean;

/**
 * A node of a tree shown in the pages: id, parent id, name, and whether it is a category.
 */
public class TreeNode<T> {

    private T id;
    private T parentId;
    private String name;
    private boolean category;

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
}
