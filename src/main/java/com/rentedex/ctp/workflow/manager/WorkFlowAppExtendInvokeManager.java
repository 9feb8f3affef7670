package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

// generated-skeleton
public interface WorkFlowAppExtendInvokeManager {

    void init();

    WorkFlowAppExtendManager getAppManager(String arg0);

    boolean validateFormQueryStatistics(String arg0, long arg1, String arg2);

}
