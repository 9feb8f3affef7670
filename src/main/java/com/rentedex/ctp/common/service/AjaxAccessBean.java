package com.rentedex.ctp.common.service;

import java.util.ArrayList;
import java.util.List;

/** A manager of the ajax white list (cfgHome/ajax/*.xml, beans/bean): its bean name and allowed operations. */
public class AjaxAccessBean {

    private String serviceName;

    private final List<AjaxOperation> operations = new ArrayList<AjaxOperation>();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<AjaxOperation> getOperations() {
        return operations;
    }

    public void addOperation(AjaxOperation operation) {
        operations.add(operation);
    }
}
