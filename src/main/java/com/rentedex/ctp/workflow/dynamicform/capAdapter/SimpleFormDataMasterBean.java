package com.rentedex.ctp.workflow.dynamicform.capAdapter;

import java.util.Map;

public class SimpleFormDataMasterBean {

    private Long id;
    private Map<String,Object> allDataMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String,Object> getAllDataMap() {
        return allDataMap;
    }

    public void setAllDataMap(Map<String,Object> allDataMap) {
        this.allDataMap = allDataMap;
    }

}
