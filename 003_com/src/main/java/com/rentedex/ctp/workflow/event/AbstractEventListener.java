/*
 * A no-op base class for workflow event listeners. Every listener callback returns true without
 * reading its context, so a subclass overrides only the events it handles. The class also holds
 * shared operation-type codes, an asynchronous flag that starts false, and a sort order that
 * starts at 0 and is read and written through SortOrderable. The flag and the sort order are plain
 * per-instance fields with no checks, so whoever builds the listener must set them before it is
 * used.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.spring.SortOrderable;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 抽象类
 *
 */
public abstract class AbstractEventListener implements IWorkflowEventListener, SortOrderable {
    /**
     * Public and static, so every subclass that logs through it shares one logger named after this
     * base class, not after the subclass.
     */
    public static final Logger logger = Logger.getLogger(AbstractEventListener.class);
    /**
     * 协同正常节点事件撤销
     */
	public static final Integer WITHDRAW = 1;
	/**
	 * 协同正常节点事件取回
	 */
	public static final Integer TAKE_BACK = 2;
	/**
	 * 协同正常节点事件增加知会节点
	 */
	public static final Integer ADD_INFORM = 3;
	/**
	 * 协同正常节点事件重新指定处理者
	 */
	public static final Integer COL_ASSIGN = 4;
	/**
	 * 协同正常节点事件加签
	 */
	public static final Integer INSERT = 5;
	/**
	 * 协同正常节点事件减签
	 */
	public static final Integer DELETE = 6;
	/**
	 * 协同正常节点事件指定发送人
	 */
	public static final Integer ASSIGN = 7;
	/**
	 * 协同正常节点事件终止
	 */
	public static final Integer STETSTOP = 8;
	/**
	 * 协同正常节点事件公共处理的
	 */
	public static final Integer COMMONDISPOSAL = 9;
	/**
	 * 协同正常节点事件取消
	 */
	public static final Integer CANCEL = 10;
	/**
	 * 协同正常节点事件
	 */
	public static final Integer ZCDB = 11;
	/**
	 * 泛协同到期删除
	 */
	public static final Integer AUTODELETE = 12;
	/**
	 * 泛协同到期跳过
	 */
	public static final Integer AUTOSKIP = 13;
	/**
	 * 正文保存操作的回退且运行重走
	 */
	public static final Integer SPECIAL_BACK_RERUN = 100;
	/**
	 * 正文保存操作的回退且指定人发送
	 */
	public static final Integer SPECIAL_BACK_SUBMITTO = 101;

	/**
	 * The operation codes above are boxed Integer constants, so compare them with equals or
	 * intValue; == between two Integer objects compares references.
	 */
	public static final String OPERATION_TYPE = "operationType";
	
    public static final String PROCESS_MODE_COMPETITION = "competition";
	
	/**
	 * Defaults to false, so a listener counts as synchronous unless setIsAsynchronous(true) is
	 * called.
	 */
	private boolean isAynchronous = false;
	
	public void setIsAsynchronous(boolean isAynchronous) {
	    this.isAynchronous = isAynchronous;
	}
	
	public boolean isAsynchronous() {
	    return isAynchronous;
	}
	
	/**
	 * The default for every callback below is to return true and ignore the context; a subclass
	 * that does not override a callback returns true for that event.
	 */
	public boolean onWorkitemWaitToReady(EventDataContext context){
		  return true;
	}

	public boolean onWorkitemReadyToWait(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemDoneToReady(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemTakeBack(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemStoped(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemCanceled(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemFinished(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemAssigned(EventDataContext context){
		  return true;
	}
	public boolean onWorkitemAwakeToReady(EventDataContext context){
		  return true;
	}
	public boolean onActivityCanceled(EventDataContext context){
		  return true;
	}
	public boolean onActivityFinished(EventDataContext context){
		  return true;
	}
	public boolean onActivityStarted(EventDataContext context){
		  return true;
	}
	public boolean onProcessStopped(EventDataContext context){
		  return true;
	}
	
	public boolean onProcessCanceled(EventDataContext context){
		  return true;
	}
	public boolean onProcessFinished(EventDataContext context){
		  return true;
	}
	public boolean onProcessStarted(EventDataContext context){
	  return true;
	}
	
	public boolean onSubProcessStarted(EventDataContext context){
		  return true;
	}
	
	public boolean onWorkitemWaitToLastTimeStatus(EventDataContext context){
		return true;
	}

	@Override
	public boolean onSubProcessCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkflowAssigned(List<EventDataContext> context) {
		return true;
	}

	/**
	 * Starts at 0, so listeners whose order is never set all share the same value.
	 */
	private int sortOrder = 0;

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
