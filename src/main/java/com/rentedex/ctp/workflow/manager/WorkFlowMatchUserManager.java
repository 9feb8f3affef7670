package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.vo.WorkflowMatchLogVO;
import java.util.Map;
import net.brirozo.bpm.definition.BPMProcess;

// generated-skeleton
public interface WorkFlowMatchUserManager {

    void init();

    void cacheManualSelectLog(String arg0, BPMProcess arg1, Map<String,Map<String,Object>> arg2);

    WorkflowMatchLogVO getWorkflowMatchLogList(String arg0, String arg1);

}
