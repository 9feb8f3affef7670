package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import net.brirozo.bpm.definition.BPMProcess;

// generated-skeleton
public interface ProcessManager {

    ProcessInRunningDAO getProcessInRunningDAO(String arg0);

    ProcessInRunningDAO getProcessInRunningDAO(String arg0, boolean arg1);

    HisProcessInRunningDAO getHisProcessInRunningDAO(String arg0, boolean arg1);

    int getProcessState(String arg0, boolean arg1);

    BPMProcess getRunningProcess(String arg0);

}
