package com.rentedex.ctp.workflow.dynamicform.capAdapter;


public class SimpleFormFieldExtendBean {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
