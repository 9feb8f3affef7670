package com.rentedex.ctp.workflow.engine.listener;

import com.rentedex.ctp.workflow.exception.BPMException;
import java.util.List;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.WorkitemInfo;

/**
 * 流程引擎的执行监听：节点就绪、撤销、等待，case 结束、撤销、恢复和挂起时被调用。
 */
public interface ExecuteListener {

    boolean onActivityReady(String engineDomain, WorkflowBpmContext context, boolean isUseAdditonUserId) throws BPMException;

    boolean onActivityRemove(String engineDomain, WorkflowBpmContext context) throws BPMException;

    boolean onCaseFinish(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onCaseCancel(String engineDomain, WorkflowBpmContext context, boolean isDeleteItem) throws BPMException;

    boolean onCaseResume(String engineDomain, WorkflowBpmContext context) throws BPMException;

    boolean onCaseSuspend(String engineDomain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityWaitingToReady(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityReadyToWaiting(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityDoneToReady(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityAwakeToReady(String domain, WorkflowBpmContext context, List<WorkitemInfo> items) throws BPMException;

    boolean onCaseInitialized(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityFinished(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onActivityTackBack(String domain, WorkflowBpmContext context) throws BPMException;

    boolean onCaseStop(String domain, WorkflowBpmContext context) throws BPMException;
}
