/*
 * Takes a result reported from outside for a super node control, limits how many such calls may
 * run at once, and passes the result to a SuperNodeTaskExecutor inside a new manual task. The
 * static counter currentTotalRequstClient is raised under a lock before any work starts and
 * lowered in the finally block, so a call that fails still gives its slot back. The token must be
 * a numeric control id. When memberId is null or -1, it is filled in from that control through
 * workflowSuperNodeManager, so the manager must be set before the first call.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskExecutor;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

public class WorkflowSuperNodeApiImpl implements WorkflowSuperNodeApi {
	private static final Log log=CtpLogFactory.getLog(WorkflowSuperNodeApiImpl.class);
	private WorkflowSuperNodeManager workflowSuperNodeManager;
	/**
	 * Largest number of calls allowed inside operateWorkflowEngine at the same time; with five
	 * already running, the next one is rejected.
	 */
	public static final int REQUEST_ACTION_MAX_NUM=5;
	/**
	 * Error codes placed in BPMException messages: 3 means the concurrency limit was hit, 6 means
	 * the token was blank or not numeric.
	 */
	public static final int RESPONSE_RESULT_TOO_MUCH=3;
	public static final int RESPONSE_RESULT_PARAMETER_ERROR=6;
	
	/**
	 * Static, so every instance shares it; it counts calls that passed the limit check and have
	 * not yet reached the finally block.
	 */
	public static AtomicInteger currentTotalRequstClient=new AtomicInteger(0);
	public void operateWorkflowEngine(String token ,
			int returnCode ,
			String dataId ,
			Long memberId ,
			String memberName ,
			String returnMsg) throws BPMException{
		
	
		log.info(AppContext.currentUserId()+",token:"+token+",returnCode:"+returnCode+",dataId:"+dataId
				+",memberId:"+memberId+",memberName:"+memberName+",returnMsg:"+returnMsg);	
		//每次把一个数字放进去
		synchronized(currentTotalRequstClient){
			  // Increment and check happen under one lock so two callers cannot both pass at a
			  // count of 5. Example: the count goes from 5 to 6, 6 > 5, so it is lowered back to 5
			  // and code 3 is thrown. That throw comes before the try, so the finally block does
			  // not run for it.
			  currentTotalRequstClient.getAndIncrement();
			  log.info("收到一个请求"+token+",前面已经有"+currentTotalRequstClient.get()+"请求");
			  if(currentTotalRequstClient.get()>REQUEST_ACTION_MAX_NUM){
				    currentTotalRequstClient.getAndDecrement();
					throw new BPMException("ErrorCode:"+WorkflowSuperNodeApiImpl.RESPONSE_RESULT_TOO_MUCH+",ErrorMsg:同一时刻允许的最大请求数5.");
			  }			
		}
		try {
		// Checked inside the try so the finally block frees the slot; the token is later parsed
		// with Long.valueOf as the control id.
		if(Strings.isBlank(token)||(!WorkflowUtil.isLong(token))){
			throw new BPMException("ErrorCode:"+WorkflowSuperNodeApiImpl.RESPONSE_RESULT_PARAMETER_ERROR+",ErrorMsg:参数错误,请修改正确后,请稍后再试.");
		}
		
		// Both null and -1 mean no member was given; the value then comes from the control's
		// getWorkitemId.
		if(null==memberId||memberId==-1){
			SuperNodeControl superNodeControl=workflowSuperNodeManager.getControl(Long.valueOf(token));
			Long workitemMemberId=superNodeControl.getWorkitemId();
			memberId=workitemMemberId;
		}
		
		SuperNodeResponse response = new SuperNodeResponse();		
		response.setDataId(dataId);
		response.setMemberId(memberId);
		response.setMemberName(memberName);
		response.setReturnCode(returnCode);
		response.setReturnMsg(returnMsg);
		// Only the FORWARD key counts as success; every other returnCode is passed on as a
		// failure.
		if(SuperNodeEnums.RunAction.FORWARD.getKey() == returnCode){
			response.setSuccess(true);
		}else{
			response.setSuccess(false);
		}
		

		SuperNodeTask task=new SuperNodeTask();
		// A new task with action 0, state 1 and the manual flag set. Its check code comes from
		// WorkflowUtil.getTableKey().
		task.setIdIfNew();
		task.setUpdateTime(System.currentTimeMillis());
		task.setControlId(Long.valueOf(token));
		task.setCheckCode(WorkflowUtil.getTableKey());
		task.setTaskAction(0);
		task.setTaskState(1);
		task.setManual(true);
		SuperNodeTaskExecutor excutor=new SuperNodeTaskExecutor(3, task);
		try {
			excutor.receiveSuperNodeResponse(response);
		} catch (BusinessException e) {
         log.error("超级节点外部触发异常",e);
         throw new BPMException(e.getMessage(), e);
		}
		} finally {
		//减一个处理完成
		synchronized(currentTotalRequstClient){
			  // Gives back the slot taken at the start, whether the call ended normally or with an
			  // exception from inside the try.
			  currentTotalRequstClient.getAndDecrement();
			  log.info(token+"请求处理完成,还有"+currentTotalRequstClient.get()+"个正在处理");
		}
		}
	}
	
	public WorkflowSuperNodeManager getWorkflowSuperNodeManager() {
		return workflowSuperNodeManager;
	}
	/**
	 * The manager must be injected before operateWorkflowEngine is called, because a missing
	 * memberId is looked up through it.
	 */
	public void setWorkflowSuperNodeManager(
			WorkflowSuperNodeManager workflowSuperNodeManager) {
		this.workflowSuperNodeManager = workflowSuperNodeManager;
	}
}
