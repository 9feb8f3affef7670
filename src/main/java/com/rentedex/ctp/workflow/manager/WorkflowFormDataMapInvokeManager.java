package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

// generated-skeleton
public interface WorkflowFormDataMapInvokeManager {

    void init();

    WorkflowFormDataMapManager getAppManager(String arg0);

    Object translateFormFieldValieDisplayInfo(String arg0, String arg1, String arg2);

}
