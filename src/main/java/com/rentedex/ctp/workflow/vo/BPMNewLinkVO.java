package com.rentedex.ctp.workflow.vo;


public class BPMNewLinkVO {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
