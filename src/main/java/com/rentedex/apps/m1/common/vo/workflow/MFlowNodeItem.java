package com.rentedex.apps.m1.common.vo.workflow;

/**
 * A node of a flow for the mobile client (M1): id, name, type (start, activity, end) and its state
 * in the running case.
 */
public class MFlowNodeItem {

    private String id;
    private String name;
    private String type;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
