package com.rentedex.apps.addressbook.webmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the address book tree sent to the mobile client: the unit, department or team and its
 * children.
 */
public class AddressBookObject {

    private Long id;
    private String name;
    private String type;
    private int total;
    private List<Object> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Object> getChildren() {
        return children;
    }

    public void setChildren(List<Object> children) {
        this.children = children;
    }

    public void addChild(Object child) {
        if (children == null) {
            children = new ArrayList<Object>();
        }
        children.add(child);
    }

    public void addAllChild(List<? extends Object> list) {
        if (children == null) {
            children = new ArrayList<Object>();
        }
        if (list != null) { // an object with no children of the kind (a department without sub-departments)
            children.addAll(list);
        }
    }

}
