/*
 * A diagnostic event bean: each handler writes a three-line banner naming the event, which shows
 * that dispatch reached a bean. After-event handlers return nothing. Before-event handlers return
 * a WorkflowEventResult built from an empty string and set no alert message themselves.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public class WorkflowEventTest extends AbstractWorkflowEvent {
    /**
     * Logging goes through CtpLogFactory, unlike the other test beans, which use commons-logging
     * LogFactory directly.
     */
    private static final Log LOG = CtpLogFactory.getLog(WorkflowEventTest.class);

    @Override
    public String getId() {

        return "workflowEventTest";
    }

    @Override
    public String getLabel() {
        return "WorKflow Event Test";
    }
    
    // 以下为事后事件 --------------------------
    
    @Override
    public void onStart(WorkflowEventData workflowEventData){//流程启动-后 流程级别
        LOG.info("==========================================================");
        LOG.info("Workflow onStart method execute!");
        LOG.info("==========================================================");
    }
    
    @Override
    public void onCancel(WorkflowEventData workflowEventData){//撤消-后 流程级别
        LOG.info("==========================================================");
        LOG.info("Workflow onCancel method execute!");
        LOG.info("==========================================================");
    }

    public void onFinishWorkitem(WorkflowEventData workflowEventData){//完成事项-后 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onFinishWorkitem method execute!");
        LOG.info("==========================================================");
    }
    
    @Override
    public void onProcessFinished(WorkflowEventData workflowEventData){//流程结束-后 流程级别
        LOG.info("==========================================================");
        LOG.info("Workflow onProcessFinished method execute!");
        LOG.info("==========================================================");
    }
    
    @Override
    public void onStepBack(WorkflowEventData workflowEventData){//回退-后 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onStepBack method execute!");
        LOG.info("==========================================================");
    }
    
    @Override
    public void onStop(WorkflowEventData workflowEventData){//终止-后 流程级别
        LOG.info("==========================================================");
        LOG.info("Workflow onStop method execute!");
        LOG.info("==========================================================");
    }
    
    @Override
    public void onTakeBack(WorkflowEventData workflowEventData){//取回-后 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onTakeBack method execute!");
        LOG.info("==========================================================");
    }

    // 以下为事前事件 --------------------------
    
    @Override
    public WorkflowEventResult onBeforeStart(WorkflowEventData workflowEventData){//流程启动-前 流程级别
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeStart method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }
    
    @Override
    public WorkflowEventResult onBeforeFinishWorkitem(WorkflowEventData workflowEventData){//完成事项-前 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeFinishWorkitem method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }
    
    @Override
    public WorkflowEventResult onBeforeStepBack(WorkflowEventData workflowEventData){//回退事项-前 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeStepBack method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }
    
    public WorkflowEventResult onBeforeCancel(WorkflowEventData workflowEventData){//撤消事项-前
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeCancel method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }
    
    @Override
    public WorkflowEventResult onBeforeStop(WorkflowEventData workflowEventData){//终止事项-前
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeStop method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }
    
    @Override
    public WorkflowEventResult onBeforeTakeBack(WorkflowEventData workflowEventData){//取回事项-前 节点级别
        LOG.info("==========================================================");
        LOG.info("Workflow onBeforeTakeBack method execute!");
        LOG.info("==========================================================");
        return new WorkflowEventResult("");
    }


}
