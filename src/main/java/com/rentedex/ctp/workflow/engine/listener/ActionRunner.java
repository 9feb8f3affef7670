package com.rentedex.ctp.workflow.engine.listener;

import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import java.util.List;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

// generated-skeleton
public class ActionRunner {

    public static EventDataContext RunItemEvent(int arg0, WorkflowBpmContext arg1, WorkitemDAO arg2, List<WorkitemDAO> arg3, boolean arg4) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
