/*
 * Background thread that works through queued requests to wake a main process whose sub-processes
 * run separately. For each request it compares the required sub-process total with the current
 * count kept by MainProcessAwakenManager under the key "processId_nodeId". Once enough have
 * finished, it either drops the request because the main case is already ended, or takes the
 * workflow lock with action 14 through canLock, calls goNext, then deletes the request and its
 * count. If the lock is not taken, the request is put back on the queue. When the queue is empty
 * it waits a minute and reloads the cache from the database. The three manager beans are looked up
 * once when run starts.
 */
package com.rentedex.ctp.workflow.thread;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.lock.manager.LockState;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.enums.LockAction;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.manager.WorkflowInnerApiManager;
import com.rentedex.ctp.workflow.po.MainProcessAwakenRequest;

import java.util.List;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;

/**
 * 监控线程：从队列中取出主流程唤醒请求，在子流程全部完成后对主流程执行goNext操作。
 * 队列为空时每隔1分钟从数据库重新加载缓存（initCacheFromDB）。
 */
public class MainProcessAwakenMonitorThread extends Thread {
	private static final Log LOGGER = CtpLogFactory.getLog(MainProcessAwakenMonitorThread.class);

	@Override
	public void run() {
		// Fixed name so this thread can be recognised in thread dumps and logs.
		super.setName("Rentedex-BPM-Thread");
		LOGGER.info("Rentedex BPM main process monitor thread start!");
		MainProcessAwakenManager mainProcessAwakenManager = (MainProcessAwakenManager) AppContext.getBean("mainProcessAwakenManager");
		WorkflowInnerApiManager workflowInnerApiManager = (WorkflowInnerApiManager)AppContext.getBean("workflowInnerApiManager");
		LockManager lockManager = (LockManager)AppContext.getBean("lockManager");
		// Outer loop catches anything that escapes the inner loop, such as a failure in the queue
		// read or initCacheFromDB, waits a minute and resumes; the thread never leaves run on its
		// own.
		while (true) {
			try {
				while (true) {
					MainProcessAwakenRequest mainProcessAwakenRequest = mainProcessAwakenManager.getMainProcessAwakenRequestFromQueue();
					// 没有要处理的请求时，隔1分钟后从DB重新加载
					if(null != mainProcessAwakenRequest){
						String mainProcessId = mainProcessAwakenRequest.getMainProcessId();
						String mainNodeId = mainProcessAwakenRequest.getMainNodeId();
						Long mainCaseId = mainProcessAwakenRequest.getMainCaseId();
						Long mainWorkitemId = mainProcessAwakenRequest.getMainWorkitemId();
						Long mainWorkitemUserId = mainProcessAwakenRequest.getMainWorkitemUserId();
						Long mainWorkitemAccountId = mainProcessAwakenRequest.getMainWorkitemAccountId();
						String popNodeSelected = mainProcessAwakenRequest.getPopNodeSelected();
						String popNodeCondition = mainProcessAwakenRequest.getPopNodeCondition();
						int subProcessTotal = mainProcessAwakenRequest.getSubProcessTotal();
						// Example: process "1001" and node "n5" give the key "1001_n5", the same
						// key used to read and remove the sub-process count.
						String key = mainProcessId + "_" + mainNodeId;
						try {
							Integer currentSubProcessTotal = mainProcessAwakenManager.getCurrentSubProcessTotalFromMap(key);
							// Example: subProcessTotal 3 with a current count of 2 is not ready; a
							// count of 3 or more proceeds. A null or 0 count is never ready. In
							// that case the request is only logged here, neither deleted nor put
							// back on the queue.
							if(null != currentSubProcessTotal && currentSubProcessTotal != 0 && subProcessTotal <= currentSubProcessTotal){
								// 主流程已经结束时无须再goNext
								BPMCase theCase = workflowInnerApiManager.getBPMCaseByProcessId(mainProcessId);
								// Cases in states 3, 4, 5 or 6 are treated as finished, so the
								// request and its count are discarded without calling goNext.
								if(null != theCase && (theCase.getState() == 6 || theCase.getState() == 3 || theCase.getState() == 4 || theCase.getState() == 5)){
									mainProcessAwakenManager.deleteMainProcessAwakenRequest(mainProcessId, mainNodeId);
									mainProcessAwakenManager.removeCurrentSubProcessTotalFromMap(key);
									LOGGER.info("Rentedex BPM main process goNext finished for main process stoped!");
								} else {
									String[] result = canLock(mainProcessId,mainWorkitemUserId);
									// canLock returns "true" or "false" in slot 0; only an
									// explicit "false" means the lock was refused.
									if(!"false".equals(result[0])){
										try {
											LOGGER.info("Rentedex BPM main process begin goNext begin,params:processId="+mainProcessId+";nodeId:="+mainNodeId);
											workflowInnerApiManager.goNext(mainWorkitemId, mainProcessId, mainCaseId, mainNodeId, mainWorkitemUserId, mainWorkitemAccountId, popNodeSelected, popNodeCondition);
											mainProcessAwakenManager.deleteMainProcessAwakenRequest(mainProcessId, mainNodeId);
											mainProcessAwakenManager.removeCurrentSubProcessTotalFromMap(key);
											LOGGER.info("Rentedex BPM main process goNext finished.");
										} finally {
											// Action 14 must match the action canLock locks with,
											// or this unlock would release a different lock.
											lockManager.unlock(mainWorkitemUserId, Long.parseLong(mainProcessId), 14);
										}
									} else {
										LOGGER.info("Rentedex BPM main process monitor thread not get workflow lock!id:="+ mainProcessAwakenRequest.getId());
										// Put back on the queue so the request is tried again in a
										// later pass, after the one-second pause below.
										mainProcessAwakenManager.saveMainProcessAwakenRequestToQueue(mainProcessAwakenRequest);
									}
								}
							} else {
								if(null == currentSubProcessTotal){
									LOGGER.info("Rentedex BPM main process saveMainProcessAwakenRequestToQueue: " + key + ";subProcessTotal=" + subProcessTotal + ";currentSubProcessTotal is null.");
								} else {
									LOGGER.info("Rentedex BPM main process saveMainProcessAwakenRequestToQueue: " + key + ";subProcessTotal=" + subProcessTotal + ";currentSubProcessTotal=" + currentSubProcessTotal);
								}
							}
						} catch (Throwable e) {
							LOGGER.error("Rentedex BPM main process monitor thread ocurred exception!id:="+ mainProcessAwakenRequest.getId(), e);
						}
						
						try {
							// One-second pause after each request. A refused lock is retried at
							// most once a second instead of in a tight loop.
							sleep(1 * 1000L);
						} catch (InterruptedException e) {
							LOGGER.error("Rentedex BPM main process monitor thread ocurred exception!", e);
						}
					} else {
						try {
							sleep(60 * 1000L);
						} catch (InterruptedException e) {
							LOGGER.error("Rentedex BPM main process monitor thread ocurred exception!", e);
						}

						// Reload happens after the one-minute wait, so an empty queue costs at
						// most one database reload per minute.
						mainProcessAwakenManager.initCacheFromDB();
					}
				}
			} catch (Throwable e) {
				LOGGER.error("Rentedex BPM main process monitor thread ocurred exception!", e);
				try {
					sleep(60 * 1000L);
				} catch (InterruptedException e1) {
					LOGGER.error("Rentedex BPM main process monitor thread ocurred exception!", e1);
				}
			}
		}
	}

	/**
	 * 尝试为流程加锁，无效的锁会被解掉。
	 * 
	 * @param processId
	 * @param memeberId
	 * @return [是否加锁成功, 锁定提示信息]
	 */
	private synchronized String[] canLock(String processId,Long memeberId) {
		// Synchronized on this thread instance, so calls through the same instance never overlap.
		// Beans are looked up on every call.
		WorkflowInnerApiManager workflowInnerApiManager = (WorkflowInnerApiManager)AppContext.getBean("workflowInnerApiManager");
		LockManager lockManager = (LockManager)AppContext.getBean("lockManager");
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		
		String lockMsg = "";
		Lock[] lks = null;
		Long  invlidOwner=null;
		int invlidAction=14;
		String invlidFrom="";
		Long invlidTime=0l;
		// All locks on the process are scanned. Valid ones are sorted into slot 0 (modifying
		// actions) or slot 1 (others); a later lock of the same kind overwrites an earlier one.
		List<Lock> locks = lockManager.getLocks(Long.valueOf(processId));
		if(locks != null && !locks.isEmpty()){
			lks = new Lock[2];//0 modify lock; 1 not modify lock
			for(Lock lk : locks){
				if(lk != null){
					LOGGER.info("resourceid:="+lk.getResourceId()+";owner:="+lk.getOwner()+";action:="+lk.getAction());
					//锁无效时的信息用于提示
					invlidOwner=lk.getOwner();
					invlidAction=lk.getAction();
					invlidFrom=lk.getFrom();
					invlidTime=lk.getLockTime();
						
					if(LockState.effective_lock.equals(lockManager.isValid(lk))){
						if(!LockAction.isModifyAction(lk.getAction())){
							lks[1] = lk;
						} else {
							lks[0] = lk;
						}
					} else {//如果锁无效，则解掉该锁。
						// Invalid locks are released as a side effect, so they no longer block the
						// lock attempt below.
						lockManager.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
						LOGGER.info("解掉无效的锁(resourceid:="+lk.getResourceId()+";owner:="+lk.getOwner()+";action:="+lk.getAction()+")");
					}
				}
			}
		}
		
		// 存在其他有效锁时不加锁，并生成锁定提示信息
		boolean lock = true;
		if(null != lks){
			// A valid modifying lock alone does not prevent locking.
			if(null == lks[1] && null != lks[0]){	//只有修改类的锁时可以加锁
				lock = true;
			} else if(null != lks[1] && (lks[1].getAction() == 15 
					|| lks[1].getAction() == 16 
					|| lks[1].getAction() == -1)){		//这几类锁不影响加锁
				lock = true;
			} else {//其他有效锁存在时不加锁
				// Also reached when every lock found was invalid. Both slots are then null,
				// myOwner stays blank and the branch below allows locking.
				String myAction = "";
				String myOwner = "";
				String from = "";
				Long lockTime=0l;
				if(null != lks[1]){
					myAction = String.valueOf(lks[1].getAction());
					myOwner = String.valueOf(lks[1].getOwner());
					from = lks[1].getFrom();
					lockTime = lks[1].getLockTime();
				} else if(null != lks[0]){
					myAction = String.valueOf(lks[0].getAction());
					myOwner = String.valueOf(lks[0].getOwner());
					from = lks[0].getFrom();
					lockTime = lks[0].getLockTime();
				}
				
				if(Strings.isNotBlank(myOwner)){
					lock = false;
					//显示锁定信息
					try{
						// If the owner cannot be resolved or the message fails, locking is allowed
						// anyway rather than refused.
						V3xOrgMember lockMember = orgManager.getMemberById(Long.parseLong(myOwner));
						lockMsg = workflowInnerApiManager.getLockMsg(myAction, lockMember.getName(), from, lockTime);
					}catch(Throwable e){
						LOGGER.error("", e);
						lock = true;
					}
				} else {
					lock = true;
				}
			}
			
			if(lock){
				// Takes the lock for the given member on the process id with action 14 and source
				// "system"; the lock manager's result decides the outcome.
				lock = lockManager.lock(memeberId, Long.valueOf(processId).longValue(), 14, "system");
			}
		} else {
			lock = lockManager.lock(memeberId, Long.valueOf(processId).longValue(), 14, "system");
		}
		/**
		 * 如果本次加锁失败且没有提示信息，则用无效锁的信息生成提示
		 */
		if(lock==false && Strings.isBlank(lockMsg) && null!=invlidOwner){
			try{
				V3xOrgMember lockMember = orgManager.getMemberById(invlidOwner);
				lockMsg = workflowInnerApiManager.getLockMsg(invlidAction+"", lockMember.getName(), invlidFrom,invlidTime);
			}catch(Throwable e){
				LOGGER.error("", e);
			}
		}
		
		
		// Returns {"true" or "false", message}; the run loop reads only the first element.
		String[] result = new String[]{String.valueOf(lock),lockMsg};
		
		return result;
	}
}
