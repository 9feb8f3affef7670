package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.po.WFProcessProperty;

// generated-skeleton
public interface WFProcessPropertyManager {

    Object getTemplateProcessPropertyByProcessId(long arg0);

    void insertProcessProperty(WFProcessProperty arg0);

    Object getCaseProcessPropertyFromCache(String arg0, String arg1);

}
