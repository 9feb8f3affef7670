/*
 * Declares the contract for controlling super nodes in a workflow. It covers invoking a node
 * during scheduling, taking its responses either normally or in a blocking call that locks the
 * node state, logging trigger and receive errors, re-invoking and re-triggering nodes that have
 * not responded, cancelling by process, and reading or updating the stored control record. The
 * constants set the request actions (forward, back, human), the result codes a callback request
 * can end with, four pending types, and the throttling limits. Those limits are a ten-minute gap
 * between two requests and at most five requests.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.Date;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

public interface WorkflowSuperNodeControlManager {

	
	 /**
	  * 请求类型：流程向前运行
	  */
	  public static final int REQUEST_ACTION_FORWARD = 1;
	 /**
	  * 请求类型：流程回退
	  */
	  public static final int REQUEST_ACTION_BACK = 2;
	 /**
	  * 请求类型：流程撤销
	  */
	  public static final int REQUEST_ACTION_HUMAN = 3;
	 
	 /**
	  * 超级节点两次请求的间隔1000*60*10
	  */
	  public static final long REQUEST_INTERVAL = 1000 *60 * 10L;
	 /**
	  * 超级节点回调请求：成功
	  */
	  public static final int RESPONSE_RESULT_SUCCESS = 0;
	 /**
	  *超级节点回调请求：已经结束
	  */
	  public static final int RESPONSE_RESULT_FINISHED = 1;
	 /**
	  * 超级节点回调请求：请求太频繁
	  */
	  public static final int RESPONSE_RESULT_FREQUENT = 2;
	 /**
	  * 超级节点回调请求：请求次数过多
	  */
	  public static final int RESPONSE_RESULT_TOO_MUCH = 3;
	 /**
	  * 超级节点回调请求：加不了锁
	  */
	  public static final int RESPONSE_RESULT_LOCK_ERROR = 4;
	 /**
	  * 超级节点回调请求：调用超级节点的Action方法失败
	  */
	  public static final int RESPONSE_RESULT_ACTION_INVOKED_FAILURE = 5;
	 /**
	  * 超级节点回调请求：参数错误
	  */
	  public static final int RESPONSE_RESULT_PARAMETER_ERROR = 6;
	 /**
	  * 超级节点最大请求次数
	  */
	  public static final int REQUEST_ACTION_MAX_NUM = 5;

	  /**
	   * Pending types 0 to 3 share values with the request action codes 1 to 3, so the field a
	   * value came from decides its meaning.
	   */
	  public static final int PENDING_TYPE_HUMAN_DEFAULT = 0;//正在待办

	  public static final int PENDING_TYPE_HUMAN_SUBMIT = 1;//提交待办

	  public static final int PENDING_TYPE_HUMAN_EXCEPTION = 2;//撤销、终止待办

	  public static final int PENDING_TYPE_HUMAN_BACK = 3;//回退待办

	  /**
	   * 初始化方法,在节点调度过程中调用，同时也是标加解锁表的时机
	   */
	  public void invokeSuperNode(Long nodeId, WorkflowBpmContext wfc,BPMAbstractNode node) throws BPMException ;
	  /**
	   * 请求方法
	   */
	  public int receiveSuperNodeReponse(String requestId, SuperNodeResponse response,boolean isSave) throws BPMException;
	  /**
	   * 同步调用投递超级节点回执，锁定超级节点状态
	   * @param requestId
	   * @param response
	   * @return
	   * @throws BPMException
	   */
	  public int receiveBlockSuperNodeReponse(String requestId, SuperNodeResponse response) throws BPMException;
	  /**
	   * 当触发超级节点回调时出错，则写入日志，重新触发
	   */
	  public void processTriggerError(String requestId,String json);
	  /**
	   * 当正常执行处理流程时，删除锁记录
	   * @param summaryId
	   */
	   public void processSuccess(Long summaryId);
	  /**
	   * 重新调用超级节点
	   * @param summaryId
	   * @param context
	   * @param node
	   */
	  public void reInvokeSuperNode(Long summaryId, WorkflowBpmContext context, BPMAbstractNode node);
	  /**
	   * 回调时出错，写日志
	   * @param requestId
	   * @param message
	   * @param response
	   */
	   public void processReceiveError(String requestId, String message,
				SuperNodeResponse response);
	   /**
	    * 取消超级节点
	   */
		public void cancelSuperNode(String processId,String operationType);
		/**
		 * 定时重触发调用超级节点V2
		 */
		public void reTriggerNonResponsedSuperNodes();
		/**
		 * This takes the full set of changeable control fields in one call: action, state,
		 * message, the Long retry count tryTimes and history, with updateTime supplied by the
		 * caller. moreActionList is an int here but a String in getWorkflowSuperNodeControl.
		 */
		public void updateWorkflowSuperNodeControl(Long id,int requestAction,int moreActionList,String state,Date updateTime,String message,Long tryTimes,String history) ;
		
		/**
		 * It is keyed by processId, like cancelSuperNode, while processSuccess and
		 * reInvokeSuperNode take a Long summaryId.
		 */
		public void triggerCancelActions(String processId);

		/**
		 * Changes only the request action and update time, a narrower form of
		 * updateWorkflowSuperNodeControl.
		 */
		public void updateWorkflowSuperNodeControlReturnFlag(Long id,int requestAction,Date updateTime) ;

		/**
		 * Looks a record up by summaryId and moreActionList, both passed as Strings here.
		 */
		public WorkflowSuperNodeControl getWorkflowSuperNodeControl(String summaryId,String moreActionList);
}
