/*
 * Runs one queued super-node task against a workflow case: it either invokes the configured
 * super-node action or cancels it. run() fetches the managers from AppContext and dispatches on
 * taskType. The ready and submit types go through exeSuperNodeTask, and the cancel type goes
 * through cancleSuperNodeTask. exeSuperNodeTask loads the control record and copies its fields
 * into instance state. It then checks the node state, retrying when needed, and locks the control
 * id. It takes a result from executeAction or from the task's preset action, and finally moves the
 * process forward, back, to human handling or to wait. receiveSuperNodeResponse enters the same
 * path with an outside response.
 */
package com.rentedex.ctp.workflow.supernode.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.AffairData;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;

/**
 * Nearly all state lives in instance fields: initThisDatas fills them and initContext and
 * executeAction read them. One instance is therefore tied to the single task passed to its
 * constructor.
 */
public class SuperNodeTaskExecutor implements Runnable{
	private static Log logger = CtpLogFactory.getLog(SuperNodeTaskExecutor.class);
	
	public static final int TASK_TYPE_CANCLE = 0;//取消任务
	public static final int TASK_TYPE_NODE_READY = 1;//节点前置任务
	public static final int TASK_TYPE_NODE_SUBMIT = 2;//节点提交任务
	public static final int TASK_TYPE_NODE_WAIT = 3;//节点等待
	
	/**
	 * Bounds the self-recursion in exeSuperNodeTask. The waits grow by one second per attempt, so
	 * 1+2+3+4+5 gives at most 15 seconds of waiting before the task is discarded.
	 */
	private static final int maxRetryTime = 5; // 最大重试次数
	private CaseManager caseManager = null;
    private OrgManager orgManager = null;
    private WorkflowApiManager wapi;
	private WorkflowSuperNodeManager workflowSuperNodeManager;
    /**
     * Loaded lazily from the "form" app manager the first time executeAction or
     * cancleSuperNodeTask needs it, then reused for later calls on this instance.
     */
    private Map<String, Object> formDataMap;
	/**
	 * Carried across the recursive calls of exeSuperNodeTask and reset to 0 once the control lock
	 * has been taken.
	 */
	private int retryTime = 0;
	
	private SuperNodeTask task;
	private SuperNodeControl control;
	private SuperNodeTaskResult result = null;
	
	/**
	 * Stays null until run() finishes. It also stays null for TASK_TYPE_NODE_WAIT and when run()
	 * caught an exception.
	 */
	public SuperNodeTaskResult getResult(){
		return result;
	}
	
	public Long getTaskId(){
		return task.getId();
	}
	/**
	 * The default applies only until the constructor overwrites it with the caller's type.
	 */
	private int taskType = SuperNodeTaskExecutor.TASK_TYPE_NODE_READY;//任务类型
	public SuperNodeTaskExecutor(int taskType, SuperNodeTask task){
		this.task = task;
		this.taskType = taskType;
	}
	
	private String processId;
	private Long caseId;
	private Long workItemId;
	private String activityId;
	private Long formId;
	private Long masterId;
	private String superNodeId;
	private String appName;
	private Long businessId;
	private String accountId;
	private BPMCase theCase;

	/**
	 * Combines fields set by initThisDatas with values read straight from control, so control must
	 * already be loaded. The accountId argument is the field filled only by initCurrentUser.
	 */
	private WorkflowBpmContext initContext(String accountId) throws BusinessException{
		WorkflowBpmContext context = new WorkflowBpmContext();
		context.setCurrentWorkitemId(workItemId);
		context.setProcessId(processId);
		context.setCaseId(caseId);
		context.setIsValidate(true);
		context.setCurrentActivityId(activityId);
		context.setCurrentWorkitemId(workItemId);
		context.setFormData(String.valueOf(formId));
		context.setMastrid(String.valueOf(masterId));
		context.setAppName(control.getAppName());
		context.setStartUserId(String.valueOf(control.getSenderId()));
		context.setCurrentUserId(control.getDesignatedMemberId());
		context.setCurrentAccountId(accountId);
		context.setBussinessId(String.valueOf(control.getSummaryId()));
		context.setStartAccountId(String.valueOf(control.getSenderId()));
		
		//设置业务数据
		AffairData affairData = WorkFlowAppExtendInvokeManager
				.getAppManager(context.getAppName()).getAffairData(
						context.getProcessId());
		context.setBusinessData("CTP_AFFAIR_DATA", affairData);
		
		//设置待办数据
		CtpAffair affair = WorkFlowAppExtendInvokeManager
				.getAppManager(context.getAppName())
				.getCtpAffairBySubObjectId(control.getWorkitemId());
		context.setBusinessData("CtpAffair",
				affair);
		return context;
	}
	
	/**
	 * 登录用户
	 * @param currentUserId 当前登录用户
	 */
	private User initCurrentUser(long currentUserId){
		User user = new User();
		try{
            V3xOrgMember currentMember = orgManager.getMemberById(currentUserId);
            user.setId(currentMember.getId());
            user.setDepartmentId(currentMember.getOrgDepartmentId());
            user.setLoginAccount(currentMember.getOrgAccountId());
            user.setAccountId(currentMember.getOrgAccountId());
            user.setLoginName(currentMember.getLoginName());
            user.setName(currentMember.getName());
            accountId = String.valueOf(currentMember.getOrgAccountId());
			//初始化登录用户
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		}catch(Exception e){
			logger.error("初始化登录用户失败", e);
		}
		return user;
	}
	/**
	 * 去掉登录用户
	 */
	private void removeCurrrentUser(){
		// Paired with initCurrentUser. It is called in finally blocks so the pooled thread does
		// not keep the user for the next task.
		AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
	}
	
	/**
	 * Copies the control's identifiers into fields. activityId is the node id turned into a
	 * string, so it can be matched against case state and passed to actions.
	 */
	private void initThisDatas(){
		processId = control.getProcessId().toString();
		caseId = control.getCaseId();
		workItemId = control.getWorkitemId();
		activityId = String.valueOf(control.getNodeId());
		formId = control.getFormAppId();
		masterId = control.getMasterId();
		superNodeId = control.getSuperNodeId();
		appName = control.getAppName();
		businessId = control.getSummaryId();
	}
	
	@Override
	public void run(){
		// Beans are looked up on the executing thread at run time, not in the constructor.
		workflowSuperNodeManager = (WorkflowSuperNodeManager)AppContext.getBean("workflowSuperNodeManager");
		caseManager = (CaseManager)AppContext.getBean("caseManager");
		 orgManager = (OrgManager)AppContext.getBean("orgManager");
		wapi = (WorkflowApiManager)AppContext.getBean("wapi");
		logger.info("开始执行任务: taskId=" + task.getId()+", check_code="+task.getCheckCode()+", taskType="+taskType);
			// Every Throwable is logged and swallowed, which leaves result null; the thread
			// running this executor never sees the error.
			try{
				if(taskType == SuperNodeTaskExecutor.TASK_TYPE_NODE_READY){
					result = exeSuperNodeTask(null);
				}else if(taskType == SuperNodeTaskExecutor.TASK_TYPE_NODE_SUBMIT){
					result = exeSuperNodeTask(null);
				}else if(taskType == SuperNodeTaskExecutor.TASK_TYPE_CANCLE){
					result = cancleSuperNodeTask();
				}else if(taskType == SuperNodeTaskExecutor.TASK_TYPE_NODE_WAIT){
					//预留
				}
			}catch(Throwable t){
				logger.error("执行超级节点任务异常", t);
			}finally{
				// Only non-manual tasks install a thread user, so only they remove it.
				if(!task.isManual()){
					removeCurrrentUser();
				}
			}
	}

	/**
	 * response is null when called from run(). It is non-null when an outside callback supplies
	 * the action's answer, and then no action is invoked.
	 */
	private SuperNodeTaskResult exeSuperNodeTask(SuperNodeResponse response) throws BusinessException{
		SuperNodeTaskResult result = null;
		SuperNodeResponse apiResponse = response;;
		Long controlId = task.getControlId();
		// If no control is found, the instance fields and theCase stay unset. isActive is then
		// false, so the task goes through the retries and is discarded.
		control = workflowSuperNodeManager.getControl(controlId);
		if(control != null){
			initThisDatas();
			if (caseId != null) {
				try {
					theCase = caseManager.getCase(caseId);
				} catch (BPMException e1) {
					logger.error("", e1);
				}
			}
		}
		
		boolean isNodeFinish = false;
		if (!task.isReadyToHuman()) {// 当前是至人工干预，节点允许已经提交
			// A node already in state 3 is treated as finished. The BPMException is swallowed by
			// run() but propagates to a receiveSuperNodeResponse caller; a non-manual task is
			// deleted first.
			isNodeFinish = theCase != null && WorkflowApiUtil.isThisState(theCase, this.activityId,
					new int[] { 3 });
		}
		if (isNodeFinish) {
			if (!task.isManual()){
				workflowSuperNodeManager.deleteSuperNodeTask(task.getId());
			}
			throw new BPMException("the super node is finish.");
		}
		
		// Execution continues only when the node is in state 2, which the log messages below call
		// the ready state.
		boolean isActive = theCase != null && WorkflowApiUtil.isThisState(theCase, this.activityId,
				new int[] { 2 });
		
		if (!isActive) {
			//当前节点并不是运行状态，线程休眠
            if (retryTime < maxRetryTime) {
                retryTime += 1;
                logger.info("超级节点状态不是ready状态，尝试等待" + retryTime + "s后继续执行, 第" + retryTime + "次尝试.");
                try {
                    // An interrupt only cuts this wait short; the retry still happens.
                    Thread.sleep(retryTime * 1000L);
                } catch (InterruptedException e) {
                    logger.error("任务执行被打断...");
                }
                return exeSuperNodeTask(response);
            }else{
            	logger.info("执行超级节点任务时，发现超级节点状态不是ready状态, 废弃任务。"
            			+"processId="+processId+", caseId"+caseId+", activityId"+activityId);
            }
		}else{
			boolean isSameCode = true;
			if(!task.isManual()){
				// Compares the task's check code with the stored one to tell whether another
				// server already took the task. Manual tasks skip this check.
				isSameCode = workflowSuperNodeManager.vilidateCheckCode(task.getId(), task.getCheckCode());
				if(!isSameCode){
					logger.info("当前任务已经被其他服务器执行.");
				}
			}
			
			if(isSameCode){
            	LockManager lockManager = (LockManager)AppContext.getBean("lockManager");
            	try{
	            	List<Lock> locks = lockManager.getLocks(controlId);
	            	if(locks != null && locks.size() > 0){
	            		Lock l = locks.get(0);
	            		long lockTime = l.getLockTime();
	            		long nowTime = System.currentTimeMillis();
	            		// A lock older than three minutes (180000 ms) is released. A newer lock
	            		// only produces a warning, and the code still goes on to lock and execute.
	            		if(nowTime - lockTime > 60 * 1000 * 3){//容错处理
	            			logger.warn("超级节点锁存在超过三分钟，容错处理进行锁更新"+controlId);
	            			lockManager.unlock(controlId.longValue());
	            		}else{
	            			logger.warn("超级节点正在运行中 " + controlId +", 锁机制防止重复执行.");
	            		}
	            	}
	            	
	            	// Taken with owner -1 on the control id. The finally block below always
	            	// releases it, along with the workflow process lock.
	            	lockManager.lock(-1L, controlId.longValue());
	            	retryTime = 0;
	            	
	            	String memberId = control.getDesignatedMemberId();
	            	
	            	if(!task.isManual()){
	            		// memberId must parse as a long. A NumberFormatException reaches the
	            		// finally block and then the caller.
	            		initCurrentUser(Long.valueOf(memberId));
	            	}
	            	// Action 0 means the configured action must be run. Codes 1, 2 and 3 are
	            	// preset outcomes (BACK, FORWARD, HUMAN) recorded by executeAction on an
	            	// earlier run, so nothing is invoked again.
	            	if(task.getTaskAction() == 0){
	            		result = executeAction(response);
	            	}else{
	            		result = new SuperNodeTaskResult();
	            		result.setSuccess(true);
	            		
	            		switch (task.getTaskAction()) {
						case 1:
							result.setAction(SuperNodeEnums.RunAction.BACK.getKey());
							break;
						case 2:
							result.setAction(SuperNodeEnums.RunAction.FORWARD.getKey());
							break;
						case 3:
							result.setAction(SuperNodeEnums.RunAction.HUMAN.getKey());
							break;
						}
	            	}
	            	
	            	// A manual task without a callback response only computes the result; the
	            	// engine is moved only for non-manual tasks or callbacks.
	            	if(!task.isManual() || apiResponse != null){
	            		SuperNodeEnums.RunAction action = SuperNodeEnums.RunAction.valueOf(result.getAction());
	            		assert action != null;
	            		WorkflowBpmContext context = null;
	            		switch (action) {
						case FORWARD:
							// FORWARD and BACK need a full engine context, while HUMAN and WAIT
							// work from the control alone.
							context = initContext(this.accountId);
							workflowSuperNodeManager.transHandProcessForward(control, context);
							break;
						case BACK:
							context = initContext(this.accountId);
							workflowSuperNodeManager.transHandProcessBack(control, context, result.getMsg());
							break;
						case HUMAN:
							workflowSuperNodeManager.transHandProcessHuman(control, result.getMsg());
							break;
						case WAIT:
							workflowSuperNodeManager.transHandProcessWait(control);
							break;
						}
	                }
            	}finally{
            		lockManager.unlock(controlId.longValue());
            		// The context is rebuilt here only to get the process id and current user for
            		// releasing the workflow process lock.
            		WorkflowBpmContext context = initContext(this.accountId);
    	    		try {
    					wapi.releaseWorkFlowProcessLock(context.getProcessId(),context.getCurrentUserId());
    	    		} catch (BPMException e) {
    	    		    logger.error("",e);
    	    		}
            	}
            }
		}
		// Reached after a discard as well as after execution, so non-manual tasks are removed
		// whether or not they ran.
		if(!task.isManual() ){
			workflowSuperNodeManager.deleteSuperNodeTask(task.getId());
		}
		return result;
	
	}
	
	/**
	 * Always returns a result and never throws: any failure becomes a HUMAN result. It then
	 * records a detail row, queues the control update and moves the task to its next type.
	 */
	private SuperNodeTaskResult executeAction(SuperNodeResponse response){
		SuperNodeTaskResult result = new SuperNodeTaskResult();

		long startTime = System.currentTimeMillis();
		
		// Default recorded in the detail when no response code is obtained; a successful response
		// replaces it with its own code.
		int returnCode = SuperNodeEnums.RunAction.HUMAN.getKey();
		
        try {
            boolean checkRest = true;
            if(!task.isManual()){
                WorkflowBpmContext context = initContext(this.accountId);
                
                // Pre-submit check on the process. Either a "false" canSubmit or a non-empty alert
                // message sends the node to human handling without calling the super node.
                CPMatchResultVO crvo = wapi.transBeforeInvokeWorkFlow(context, new CPMatchResultVO());
                if("false".equals(crvo.getCanSubmit()) || Strings.isNotEmpty(crvo.getHumenNodeMatchAlertMsg())){
                    logger.info("执行超级节点时，流程状态校验不通过, 直接转人工干预");
                    String returnMsg = "";
                    // When both conditions hold, the cannot-submit message is the one kept.
                    if("false".equals(crvo.getCanSubmit())){
                    	returnMsg = crvo.getCannotSubmitMsg();
                    }else if(Strings.isNotEmpty(crvo.getHumenNodeMatchAlertMsg())){
                    	returnMsg = crvo.getHumenNodeMatchAlertMsg();
                    }
                    result.setSuccess(false);
                	result.setMsg(returnMsg);
                	result.setAction(SuperNodeEnums.RunAction.HUMAN.getKey());
                	checkRest = false;
                }
            }
            if(checkRest)	{
            	SuperNodeBean superNode = workflowSuperNodeManager.getSuperNode(superNodeId);
            	if(superNode == null){
            		logger.error("超级节点不存在， 流程直接向下流转， id = " + superNodeId);
					result.setAction(SuperNodeEnums.RunAction.HUMAN.getKey());
					result.setMsg("超级节点事件不存在");
					result.setSuccess(false);
					returnCode = SuperNodeEnums.RunAction.HUMAN.getKey();
				}else {
					// Without a callback response the configured action is called with the app
					// name, summary id, form ids and the form values; with a response, its values
					// are used as given.
					if (response == null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(SuperNodeEnums.ActionParam.APPNAME.key(), appName);
						params.put(SuperNodeEnums.ActionParam.SUMMARYID.key(), businessId);
						params.put(SuperNodeEnums.ActionParam.FORMAPPID.key(), formId);
						params.put(SuperNodeEnums.ActionParam.MASTERID.key(), masterId);
						if (formDataMap == null) {
							WorkflowFormDataMapManager formDataMapManager = WorkflowFormDataMapInvokeManager.getAppManager("form");
							formDataMap = formDataMapManager.getFormValueMap(formId, masterId, null);
						}
						params.put(SuperNodeEnums.ActionParam.FORM_DATA.key(), formDataMap);
						logger.info("开始执行超级节点任务: processId=" + processId + ", caseId=" + caseId + ", activityId=" + activityId);
						response = workflowSuperNodeManager.executeAction(superNode, String.valueOf(control.getId()), activityId, params);
					}else {
						logger.info("外部接口执行流程触发.");
					}
					result.setSuccess(response.isSuccess());
					result.setMsg(response.getReturnMsg());
					result.setIntervenorId(response.getMemberId());
					result.setIntervenorName(response.getMemberName());
					result.setDataId(response.getDataId());

					int taskCode = response.getReturnCode();
					returnCode = taskCode;
					logger.info("正常结束超级节点任务, 任务返回状态码:" + taskCode +", 执行状态："+response.isSuccess());
					// In unblock mode the process always goes forward, whatever code the action
					// returned.
					if(control.getProcessMode() == SuperNodeEnums.BlockModel.UNBLOCK.getKey()) {
						result.setAction(SuperNodeEnums.RunAction.FORWARD.getKey());
					} else if (SuperNodeEnums.RunAction.valueOf(taskCode) == null) {
						// a code that names no action (0: "等待确认") leaves the node waiting for the outside answer
						// (workflowSuperNodeApi.operateWorkflowEngine with the token), as the control manager keeps waiting on it
						result.setAction(SuperNodeEnums.RunAction.WAIT.getKey());
					} else {
						// Any other code is used directly as the RunAction key.
						result.setAction(taskCode);
					}
				}
			}
		 }catch(Throwable e){
            long nowTime = System.currentTimeMillis();
            result.setSuccess(false);
            result.setAction(SuperNodeEnums.RunAction.HUMAN.getKey());
            result.setMsg("超级节点执行执行异常， 转干预人员处理");
            logger.error("SuperNodeError:" + nowTime + "", e);
        }

		

		//保存超级节点执行数据
		Long intervenerId = result.getIntervenorId();

		// The detail records the call time and the return time. It is persisted asynchronously
		// through SuperNodeExecutorManager, not on this thread.
		SuperNodeControlDetail  detail = new SuperNodeControlDetail();
		detail.setIdIfNew();
		detail.setControlId(control.getId());
		detail.setWorkitemId(control.getWorkitemId());
		detail.setInvokeTime(startTime);
		detail.setReturnCode(returnCode);
		detail.setReturnTime(System.currentTimeMillis());
		detail.setSuccess(result.isSuccess());
		detail.setMsg(result.getMsg());
		detail.setDataId(result.getDataId());
		detail.setMemberId(intervenerId);
		detail.setMemberName(result.getIntervenorName());
		
		String memberId = null;
		// A reported intervenor replaces the control's designated member, so later engine moves
		// run as that member.
		if(intervenerId != null){
			memberId = intervenerId.toString();
			control.setDesignatedMemberId(memberId);
		}

		SuperNodeEnums.RunAction action = SuperNodeEnums.RunAction.valueOf(result.getAction());
		// The flag starts as EXCEPTION, becomes FLOW on success, and WAIT overrides both; for
		// example, a failed result with action WAIT is stored as WAIT.
		int pendingFlag = SuperNodeEnums.PendingType.EXCEPTION.key();
		if (result.isSuccess()){
			pendingFlag = SuperNodeEnums.PendingType.FLOW.key();
		}
		if(action == SuperNodeEnums.RunAction.WAIT){
			pendingFlag = SuperNodeEnums.PendingType.WAIT.key();
		}
		
		control.setDetailId(detail.getId());
		control.setPendingType(pendingFlag);
	

		SuperNodeTaskResultSaveExecutor saveDataTask = new SuperNodeTaskResultSaveExecutor();
		saveDataTask.setSuperNodeControl(control);
		saveDataTask.setSuperNodeControlDetail(detail);
		saveDataTask.setMemberId(memberId);
		saveDataTask.setPendingFlag(pendingFlag);
		SuperNodeExecutorManager.getInstance().addSaveDataTask(saveDataTask);
		
		//更新任务执行状态
		int taskNewAction = SuperNodeTaskExecutor.TASK_TYPE_CANCLE;
		// Picks the task's next type: FORWARD becomes submit, BACK becomes ready, and HUMAN and
		// WAIT both become wait.
		switch (action) {
		case FORWARD:
			taskNewAction = SuperNodeTaskExecutor.TASK_TYPE_NODE_SUBMIT;
			break;
		case BACK:
			taskNewAction = SuperNodeTaskExecutor.TASK_TYPE_NODE_READY;
			break;
		case HUMAN:
			taskNewAction = SuperNodeTaskExecutor.TASK_TYPE_NODE_WAIT;
			break;
		case WAIT:
			taskNewAction = SuperNodeTaskExecutor.TASK_TYPE_NODE_WAIT;
			break;
		}
		// The stored task is updated only for non-manual tasks, but the in-memory task is always
		// updated. exeSuperNodeTask then sees a non-zero taskAction if this instance runs again.
		if(!task.isManual()){
			workflowSuperNodeManager.updateSuperNodeTask(task.getId(), System.currentTimeMillis(), taskNewAction);
		}
		task.setTaskAction(taskNewAction);
		task.setUpdateTime(System.currentTimeMillis());
		
		return result;
	}

	
	/**
	 * Loads the control and fills the fields the same way exeSuperNodeTask does, then runs the
	 * super node's cancel action with the same parameters. A missing super node counts as success
	 * with action FORWARD.
	 */
	private SuperNodeTaskResult cancleSuperNodeTask(){
		Long controlId = task.getControlId();
		control = workflowSuperNodeManager.getControl(controlId);
		
		//获取工作流的环境数据
		logger.info("超级节点事件被撤销: processIdprocessId="+processId+", caseId"+caseId+", activityId"+activityId);
		initThisDatas();
        if (caseId != null) {
            try {
                theCase = caseManager.getCase(caseId);
            } catch (BPMException e1) {
                logger.error("", e1);
            }
        }
        
		SuperNodeTaskResult result = new SuperNodeTaskResult();
		try{
			SuperNodeBean superNode = workflowSuperNodeManager.getSuperNode(superNodeId);
			
			if(superNode == null){
				logger.error("超级节点不存在， 撤销默认为成功， id = " + superNodeId);
				result.setAction(SuperNodeEnums.RunAction.FORWARD.getKey());
				result.setMsg("超级节点事件不存在");
			}else{
				//组装接口参数
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(SuperNodeEnums.ActionParam.APPNAME.key(), appName);
                params.put(SuperNodeEnums.ActionParam.SUMMARYID.key(), businessId);
                params.put(SuperNodeEnums.ActionParam.FORMAPPID.key(), formId);
                params.put(SuperNodeEnums.ActionParam.MASTERID.key(), masterId);
                if(formDataMap == null){
    				WorkflowFormDataMapManager formDataMapManager = WorkflowFormDataMapInvokeManager.getAppManager("form");
	                formDataMap = formDataMapManager.getFormValueMap(
	                        formId, masterId, null);
                }
                params.put(SuperNodeEnums.ActionParam.FORM_DATA.key(), formDataMap);
                logger.info("开始执行超级节点回滚: processIdprocessId="+processId+", caseId"+caseId+", activityId"+activityId);
                workflowSuperNodeManager.executeCancleAction(superNode, String.valueOf(control.getId()), activityId, params);
			}
            // Reached in both branches, so success is false only when the lookup or the cancel
            // action throws.
            result.setSuccess(true);
		}catch(Throwable e){
			logger.error("超级节点事件回滚错误: contolId = " + control.getId(), e);
			result.setSuccess(false);
		}
		return result;
	
	}
	
	/**
	 * 接收到超级节点接口执行回调
	 * @param response 返回对象
	 */
	public SuperNodeTaskResult receiveSuperNodeResponse(SuperNodeResponse response) throws BusinessException{
		workflowSuperNodeManager = (WorkflowSuperNodeManager)AppContext.getBean("workflowSuperNodeManager");
		caseManager = (CaseManager)AppContext.getBean("caseManager");
		orgManager = (OrgManager)AppContext.getBean("orgManager");
		wapi = (WorkflowApiManager)AppContext.getBean("wapi");
		try{
			return exeSuperNodeTask(response);
		}finally{
			if(!task.isManual()){
				removeCurrrentUser();
			}
		}
	}
}
