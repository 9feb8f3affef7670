package com.rentedex.ctp.workflow.vo;


// generated-skeleton
public class NodeAuthorityVO {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
