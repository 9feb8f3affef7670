package com.rentedex.ctp.workflow.vo;


public class BPMNewLinkVO {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
