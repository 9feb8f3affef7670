/*
 * Declares what the super node layer offers: reading and storing controls, control details and
 * tasks; setting and checking task check codes; running or cancelling actions and whole super
 * nodes; and moving a process forward, back, to a person or into waiting. WorkflowSuperNodeApiImpl
 * calls getControl(Long) on it to fill in a missing member id.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskResult;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.supernode.selectpeople.SimpleSuperNode4SelectPeople;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

public interface WorkflowSuperNodeManager {

	public List<SimpleSuperNode4SelectPeople> findActions(Long controlId);
	
	public SuperNodeBean getSuperNode(String nodeId);
	
	public SuperNodeControlDetail getSuperNodeControlDetail(Long memberId);
	
	/**
	 * Returns the tasks for a control; fi is a FlipInfo passed through as given.
	 */
	public List<SuperNodeTask> getTasks(long controlId, FlipInfo fi);
	
	/**
	 * Works together with vilidateCheckCode: one stores a check code for a control, the other
	 * returns a boolean for a control and check code pair.
	 */
	public void updateTaskCheckCode(long controlId, long checkCode);
	
	public boolean vilidateCheckCode(long controlId, long checkCode);
	
	public SuperNodeResponse executeAction(SuperNodeBean superNode,String actionName,String configKey,Map<String, Object> params);
	   
	public void executeCancleAction(SuperNodeBean superNode,String actionName,String configKey,Map<String, Object> params);
	
	public void executeCancleProcessSuperNodes(String processId) throws BPMException;
	
	/**
	 * Both the execute and the cancel forms return a SuperNodeTaskResult and declare no checked
	 * exception, unlike the process-level cancel above them.
	 */
	public SuperNodeTaskResult executeSuperNode(Long handleId,Long controId) ;
	
	public SuperNodeTaskResult executeCancleSuperNode(Long controId,Long memberId) ;
	
	public SuperNodeActionUrl getActionConfigURL(String actionName , String configKey);
	
    public SuperNodeActionUrl getActionConfitDisplayURL(String actionName , String configKey , String viewName);
    
    /**
     * Two overloads: one takes only the control id, the other also takes the super node id.
     */
    public SuperNodeControl getControl(Long controlId,Long supernodeId);
    
    public SuperNodeControl getControl(Long controlId);
	
	public void saveSuperNodeControl(SuperNodeControl lastControl);
	
	public void updateSuperNodeControl(SuperNodeControl lastControl);
	
	public void saveSuperNodeTask(SuperNodeTask superNodeTask);
	
	public void saveSuperNodeControlDetail(SuperNodeControlDetail detail);
	
	public void deleteSuperNodeTask(Long contrlId);
	
	public void updateControlDetail(Long lastControlId, Long memberId, String comment,int result);
	
	/**
	 * The meaning of the int argument is not fixed by this signature.
	 */
	public void updateControlPendingFlag(Long lastControlId, int i);
	
	public void updateControlDetailMsg(Long controlId,String msg);
	
	public void updateSuperNodeTask(Long taskId,Long controlId, Integer result);
	
	/**
	 * The back, human and forward hand-offs declare BPMException, but the wait hand-off does not.
	 * Back and forward also take a WorkflowBpmContext.
	 */
	public void transHandProcessBack(SuperNodeControl superNodeControl,WorkflowBpmContext context,String remoteName) throws BPMException;
	
	public void transHandProcessHuman(SuperNodeControl superNodeControl,String remoteName) throws BPMException;
	
	public void transHandProcessForward(SuperNodeControl superNodeControl,WorkflowBpmContext context) throws BPMException;
	
	public void transHandProcessWait(SuperNodeControl superNodeControl);
}
