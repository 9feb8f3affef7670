/*
 * Runs external "super node" actions for workflow nodes on a shared cached thread pool, and tracks
 * each one in a persisted control record whose id, as a string, is the token passed to every
 * callback. reInvokeSuperNode creates or reuses that record and submits the action thread. When
 * the action's response arrives, receiveSuperNodeReponse checks it and, under a lock, finishes the
 * node, moves it forward, steps it back or hands it to a person. Failures go through
 * processTriggerError and processReceiveError into waitHumanHandle, which resolves a member,
 * reassigns the work item and affair to them and stores a pendingType; processSuccess resets
 * pendingType 2 to 0 once the node completes. Because the stored record is the only state shared
 * between calls, initWorkflowBpmContext rebuilds the engine context from it.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.AffairData;
import com.rentedex.ctp.common.content.affair.AffairManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.WorkflowSuperNodeControlDao;
import com.rentedex.ctp.workflow.event.WorkflowSuperNodeActionThread;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeControlManager;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WorkflowSuperNodeControlManager's Impl
 * 
 */
public class WorkflowSuperNodeControlManagerImpl implements WorkflowSuperNodeControlManager {

	private static final Log log = LogFactory.getLog(WorkflowSuperNodeControlManagerImpl.class);

	private WorkflowSuperNodeControlDao workflowSuperNodeControlDao = null;
	/**
	 * One pool serves invocation, re-triggering and cancellation; a submitted
	 * WorkflowSuperNodeActionThread runs off the caller's thread, so none of these methods waits
	 * for the external action to finish.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	private BPMWorkItemList itemlist = null;
	private CaseManager caseManager = null;
	private ProcessManager processManager = null;
	private WorkflowApiManager workflowApiManager = null;
	private WorkItemManager workItemManager = null;
	private AffairManager affairManager = null;
	private OrgManager orgManager = null;
	/**
	 * Used only in receiveSuperNodeReponse, which returns 4 when the lock cannot be taken and
	 * releases it in a finally block.
	 */
	private LockManager lockManager;
	private ProcessLogManager processLogManager;

	/**
	 * First invocation and re-invocation share this path. When the work item has no record, one is
	 * inserted and its new id becomes the token. When a record exists, the action fires again only
	 * if pendingType is 2, the error-wait state; otherwise the method returns without submitting
	 * anything.
	 */
	@Override
	public void reInvokeSuperNode(Long workitemId, WorkflowBpmContext context, BPMAbstractNode superNode) {

		String nodeId = superNode.getId();
		// Only the first actor is read, and its party id names the external action, so the actor
		// list must have at least one entry or get(0) throws.
		BPMActor actor = (BPMActor) superNode.getActorList().get(0);
		String superNodeId = actor.getParty().getId();
		String superNodeName = superNode.getName();
		String processMode = superNode.getRentedexPolicy().getProcessMode();// 0==
																			// 非阻塞,1==
																			// 阻塞
		String tolerantModel = superNode.getRentedexPolicy().getTolerantModel();
		String token = null;
		WorkflowSuperNodeControl control = workflowSuperNodeControlDao.getByWorkitemId(workitemId);
		if (control == null) {// 重新插入控制数据
			Long processId = null;
			// The process id string on the context is preferred, and the process definition's id
			// is used when that string is blank; either value must parse as a long.
			if (Strings.isNotBlank(context.getProcessId())) {
				processId = Long.parseLong(context.getProcessId());
			} else {
				processId = Long.parseLong(context.getProcess().getId());
			}
			// Both policy strings must be numeric, or NumberFormatException is thrown before any
			// record is written.
			int tmMode = Integer.parseInt(tolerantModel);
			int pmMode = Integer.parseInt(processMode);
			Date invokeTime = new Date();
			Long sendId = Long.parseLong(context.getStartUserId());
			Long frontMemberId = null;
			// When the context has no current user the starter is stored instead, so on this path
			// the front member is set whenever the start user id is.
			if (Strings.isNotBlank(context.getCurrentUserId())) {
				frontMemberId = Long.parseLong(context.getCurrentUserId());
			} else {
				frontMemberId = sendId;
			}

			String designatedMemberId = superNode.getRentedexPolicy().getDealTermUserId();
			// A dealTermUserId that is not a long is replaced by "Sender", and getCurrentUserId,
			// which checks Utils.isLong again, then falls back to the sender id.
			if (!Utils.isLong(designatedMemberId)) {
				designatedMemberId = "Sender";
			}

			Long summaryId = null;
			// Summary, form app and master ids stay null when blank, and createActionParams later
			// turns each null into the string "null" through String.valueOf.
			if (Strings.isNotBlank(context.getBussinessId())) {
				summaryId = Long.parseLong(context.getBussinessId());
			}

			Long formAppId = null;
			if (Strings.isNotBlank(context.getFormData())) {
				formAppId = Long.parseLong(context.getFormData());
			}

			Long masterId = null;
			if (Strings.isNotBlank(context.getMastrid())) {
				masterId = Long.parseLong(context.getMastrid());
			}
			Long id = workflowSuperNodeControlDao.insertWorkflowSuperNodeControl(processId, workitemId, nodeId, superNodeId, superNodeName, 0, invokeTime, tmMode, pmMode, frontMemberId,
					designatedMemberId, sendId, summaryId, context.getCaseId(), formAppId, masterId, context.getAppName());
			token = String.valueOf(id);
			// The row is reloaded so createActionParams reads the stored values, the same ones a
			// later re-trigger will read.
			control = workflowSuperNodeControlDao.getById(id);
		} else {// 已有的记录可能因错误而改变了，这类容错需重新触发外部接口
			if (control.getPendingType() == 2) {// 如果处于错误等待状态,才重新触发外部接口
				token = String.valueOf(control.getId());
			} else {
				if (log.isInfoEnabled())
					log.info(new StringBuilder("Do not need to trigger ").append(superNode.getId()).append(",").append(superNode.getName()).append("!").toString());
				return;// 其他状态不需要触发外部接口
			}
		}

		// This is only used for logging. The thread is submitted in every mode, and this method
		// never blocks on it.
		boolean isInform = ObjectName.isInformObject(superNode);
		Map<String, Object> params = createActionParams(control);
		// Business data is merged after the four WF_SUPER_NODE_ keys, so a business entry with the
		// same key replaces one of them.
		params.putAll(context.getBusinessData());
		// This is the six-argument form used on invocation; retTriggerSuperNode passes an extra
		// true, and cancellations use a three-argument form.
		WorkflowSuperNodeActionThread thread = new WorkflowSuperNodeActionThread(token, superNodeId, superNodeName, tolerantModel, params, nodeId);
		threadPool.execute(thread);
		if (isInform) {
			if (log.isInfoEnabled())
				log.info("1.The node is non blocking execution mode, direct transfer to the next node.");
		} else if (String.valueOf(1).equals(processMode)) {
			if (log.isInfoEnabled())
				log.info("2.Node is blocking the execution mode, wait for external action to trigger the process.");
		}

	}

	/**
	 * Delegates entirely to reInvokeSuperNode, so invoking the same work item again does nothing
	 * unless its record is in pendingType 2.
	 */
	@Override
	public void invokeSuperNode(Long workitemId, WorkflowBpmContext context, BPMAbstractNode superNode) throws BPMException {
		reInvokeSuperNode(workitemId, context, superNode);
	}

	/**
	 * Only tolerant model "0" reacts to a trigger failure: the record found by token goes to a
	 * person with pendingType 2, which lets the next reInvokeSuperNode for that work item fire the
	 * action again. Any other value, null included, is only logged.
	 */
	@Override
	public void processTriggerError(String token, String tolerantModel) {
		if (tolerantModel != null && "0".equals(tolerantModel)) {
			Long id = Long.parseLong(token);
			WorkflowSuperNodeControl control = workflowSuperNodeControlDao.getById(id);
			waitHumanHandle(control, 2);
		} else {
			if (log.isInfoEnabled())
				log.info("容错模式：忽略所有错误。");
		}
	}

	/**
	 * The response is stored with return flag 1, its code, message, data id and member before any
	 * routing. Codes 1 and 3 then hand the work over with pendingType 1 and code 2 with
	 * pendingType 3; other codes are only stored. A null response writes nothing.
	 */
	@Override
	public void processReceiveError(String token, String tolerantModel, SuperNodeResponse response) {
		if (response == null) {
			return;
		}
		Long id = Long.parseLong(token);
		Date returnTime = new Date();
		workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(id, 1, response.getReturnCode(), response.getReturnMsg(), returnTime, response.getDataId(), response.getMemberId(),
				response.getMemberName());
		if (response.getReturnCode() == 1 || response.getReturnCode() == 2 || response.getReturnCode() == 3) {// 外部接口间接触发工作流流程
			// Reloading after the update makes the response's member id the first choice in
			// getCurrentUserId.
			WorkflowSuperNodeControl control = workflowSuperNodeControlDao.getById(id);
			if (response.getReturnCode() == 1 || response.getReturnCode() == 3) {
				waitHumanHandle(control, 1);
			} else if (response.getReturnCode() == 2) {
				waitHumanHandle(control, 3);
			}
		}
	}

	/**
	 * API callers always take the checked path, with isApiInvoked true.
	 */
	@Override
	public int receiveBlockSuperNodeReponse(String token, SuperNodeResponse response) throws BPMException {
		return receiveSuperNodeReponse(token, response, true);
	}

	/**
	 * Returns 0 when the response was handled, or dropped as null on the non-API path. It returns
	 * 1 when the stored code is already 1, 2 or 3, and 2 when the last return is at most ten
	 * minutes old. It returns 4 when the lock fails and 5 for pendingType 2 in blocking mode. Only
	 * the API path runs these stored-state checks.
	 */
	@Override
	public int receiveSuperNodeReponse(String token, SuperNodeResponse response, boolean isApiInvoked) throws BPMException {
		WorkflowSuperNodeControl control = null;
		Long id = Long.parseLong(token);
		control = workflowSuperNodeControlDao.getById(id);
		///////////////
		// check
		///////////////
		if (isApiInvoked) {

			Date lastReturnTime = control.getReturnTime();
			int returnCode = control.getReturnCode();
			if (returnCode == 1 || returnCode == 2 || returnCode == 3) {
				return 1;// 已触发工作流流程
			} else {
				if (lastReturnTime != null) {
					// Example: a return stored 4 minutes ago gives 240000 ms, within the 600000 ms
					// limit, so 2 is returned and nothing is written; at 11 minutes the remaining
					// checks run.
					long interval = System.currentTimeMillis() - lastReturnTime.getTime();// 毫秒
					if (interval <= 10 * 60 * 1000) {// 在10分钟之内，直接返回
						return 2;
					}
				}

				if (control.getPendingType() == 2)// 如果已处于错误等待状态
				{
					if (1 == control.getProcessMode()) {// 阻塞模式
						return 5;
					}
				}
			}
		} else {
			if (response == null) {
				if (log.isWarnEnabled()) {
					log.warn("response is null!");
				}

				return 0;
			}
		}

		///////////////
		// process
		///////////////
		Long currentUserId = control.getId();
		// The lock key is the control record id, despite the variable name, together with the
		// process id and the constant type 14.
		boolean lock = lockManager.lock(currentUserId, control.getProcessId(), 14);
		if (!lock) {
			return 4;
		}
		// The finally block releases the lock whether routing returns normally or throws from an
		// engine call.
		try {
			// Only API calls write the returned flag here, so on the non-API path this method
			// leaves the stored return code and time unchanged.
			if (isApiInvoked) {
				Date returnTime = new Date();
				workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(id, 1, response.getReturnCode(), response.getReturnMsg(), returnTime, response.getDataId(), response.getMemberId(),
						response.getMemberName());// 标记为已返回
			}

			// This is set on the in-memory record only and not saved here, so getCurrentUserId in
			// the routing below prefers the response's member over the front, designated and
			// sender ids.
			control.setMemberId(response.getMemberId());// 指定代办人员（优先级最高）
			control.setMemberName(response.getMemberName());

			// Non-blocking mode ignores the return code and always finishes the node. Blocking
			// mode forwards on code 1, steps back on 2 and hands the work to a person with
			// pendingType 1 on 3; any other code leaves the node waiting.
			if (control.getProcessMode() == 0) {// 非阻塞模式就直接推动到下一步。
				finishSuperNode(control);
			} else {
				switch (response.getReturnCode()) {
				case 1:
					forwardSuperNode(control);
					break;
				case 2:
					stepbackSuperNode(control);
					break;
				case 3:
					waitHumanHandle(control, 1);
					break;

				default:
					if (log.isInfoEnabled())
						log.info(new StringBuilder("The return code for the session[").append(token).append("] is:").append(response.getReturnCode()).append(",wf engine will continue waitting for super-node-action response").toString());
					break;
				}
			}
		} finally {
			lockManager.unlock(currentUserId, control.getProcessId(), 14);
		}
		return 0;
	}

	/**
	 * Picks who should hold the work item, in this order: response member, front member,
	 * designated member, then sender, treating null and -1 as unset. Example: memberId -1,
	 * frontMemberId null and designated "Sender" give the sender id, while a designated "1001"
	 * would give 1001.
	 */
	private Long getCurrentUserId(WorkflowSuperNodeControl control) {
		Long memberId = control.getMemberId();
		if (memberId == null || memberId == -1) {
			memberId = control.getFrontMemberId();
		}
		if (memberId == null || memberId == -1) {
			String designatedMemberId = control.getDesignatedMemberId();
			// 确定仍为指定人员时才使用，否则交给发起人
			if (Utils.isLong(designatedMemberId)) {
				memberId = Long.parseLong(control.getDesignatedMemberId());
			} else {
				memberId = control.getSenderId();
			}
		}
		return memberId;
	}

	/**
	 * Reassigns the work item and its affair to the resolved member, then stores pendingType on
	 * the record. A null member skips everything, including the pendingType write. Any Throwable
	 * is logged and swallowed, so callers never see a failure.
	 */
	private void waitHumanHandle(WorkflowSuperNodeControl control, int pendingType) {
		try {
			Long memberId = getCurrentUserId(control);
			if (memberId == null) {
				return;
			}
			if (log.isInfoEnabled())
				log.info(new StringBuilder("memberId:=").append(memberId).toString());

			// The item may already be in history, so both forms are handled; any other type leaves
			// the work item unchanged but the affair is still updated.
			WorkItem workitem = workItemManager.getWorkItemOrHistory(control.getWorkitemId());
			if (workitem instanceof WorkitemDAO) {// update workitemDAO
				WorkitemDAO wdao = (WorkitemDAO) workitem;
				wdao.setPerformer(memberId.toString());
				workItemManager.updateWorkItem(wdao);
			} else if (workitem instanceof HistoryWorkitemDAO) {
				HistoryWorkitemDAO hwdao = (HistoryWorkitemDAO) workitem;
				hwdao.setPerformer(memberId.toString());
				workItemManager.updateHistoryWorkItem(hwdao);
			}

			// The affair is looked up with the work item id as its sub-object id.
			CtpAffair affair = affairManager.getAffairBySubObjectId(control.getWorkitemId());
			affair.setMemberId(memberId);
			affairManager.updateAffair(affair);
			// 重新设置要等待人员处理
			workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(control.getId(), pendingType);

		} catch (Throwable e) {
			if (log.isErrorEnabled())
				log.error("waitHumanHandle exception!", e);
		}
	}

	/**
	 * A process log entry is written only when the engine's first result element is "0", with the
	 * second element as its argument; non-blocking mode only logs.
	 */
	private void stepbackSuperNode(WorkflowSuperNodeControl control) throws BPMException {
		if (1 == control.getProcessMode()) {// 阻塞模式
			WorkflowBpmContext wfContext = initWorkflowBpmContext(control);
			String[] result = workflowApiManager.stepBack(wfContext);
			if ("0".equals(result[0])) {
				processLogManager.insertLog(AppContext.getCurrentUser(), control.getProcessId(), control.getNodeId(), ProcessLogAction.stepBack, new String[] { result[1] });
			}
		} else {
			if (log.isInfoEnabled())
				log.info("un-blick mode,step-back operation will be ignore!");
		}
	}

	/**
	 * Finishes the work item with a context rebuilt from the stored record and logs a commit with
	 * the first returned element. It then calls processSuccess, so a record in pendingType 2 goes
	 * back to the resolved member and is reset to 0.
	 */
	private void finishSuperNode(WorkflowSuperNodeControl control) throws BPMException {
		WorkflowBpmContext wfContext = initWorkflowBpmContext(control);
		String[] nextMemberNodes = workflowApiManager.finishWorkItem(wfContext);
		String memberAndPolicys = nextMemberNodes[0];
		processLogManager.insertLog(AppContext.getCurrentUser(), control.getProcessId(), control.getNodeId(), ProcessLogAction.commit, new String[] { memberAndPolicys });
		processSuccess(control.getId());
	}

	/**
	 * When the engine answers "false", the work item is submitted directly with the node
	 * conditions the engine returned, and then handled as in finishSuperNode. Any other answer
	 * hands the work to a person with pendingType 1.
	 */
	private void forwardSuperNode(WorkflowSuperNodeControl control) throws BPMException {
		WorkflowBpmContext wfContext = initWorkflowBpmContext(control);
		com.rentedex.ctp.workflow.wapi.PopResult result = workflowApiManager.isPop(wfContext);
		if ("false".equals(result.getPopResult())) {// 无需弹出处理界面，直接提交
			String condition_json = result.getConditionsOfNodes();
			wfContext.setConditionsOfNodes(condition_json);
			String[] nextMemberNodes = workflowApiManager.finishWorkItem(wfContext);
			String memberAndPolicys = nextMemberNodes[0];
			processLogManager.insertLog(AppContext.getCurrentUser(), control.getProcessId(), control.getNodeId(), ProcessLogAction.commit, new String[] { memberAndPolicys });
			processSuccess(control.getId());
		} else {
			waitHumanHandle(control, 1);
		}
	}

	/**
	 * The response arrives without the original WorkflowBpmContext, so the context is rebuilt from
	 * the stored record. Each lookup failure is logged and skipped, so the result can lack the
	 * case, the current account, the start account or the affair data.
	 */
	private WorkflowBpmContext initWorkflowBpmContext(WorkflowSuperNodeControl control) {
		WorkflowBpmContext wfContext = new WorkflowBpmContext();
		BPMCase theCase = null;
		wfContext.setCurrentWorkitemId(control.getWorkitemId());
		wfContext.setProcessId(String.valueOf(control.getProcessId()));
		// A case id that is null or -1 is looked up by process id and written back to the record,
		// so later calls for this record take the direct branch.
		if (control.getCaseId() == null || control.getCaseId() == -1) {
			try {
				theCase = caseManager.getCaseOrHistoryCaseByProcessId(wfContext.getProcessId());
				wfContext.setCaseId(theCase.getId());
				// caseId 有效标记
				workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(control.getId(), Long.valueOf(theCase.getId()));
			} catch (BPMException e) {
				if (log.isErrorEnabled()) {
					log.error("", e);
				}
			}
		} else {
			try {
				theCase = caseManager.getCase(control.getCaseId());
			} catch (BPMException e) {
				if (log.isErrorEnabled()) {
					log.error("", e);
				}
			}
			// The stored case id is set even when the case lookup fails, and theCase is not read
			// after this block.
			wfContext.setCaseId(control.getCaseId());
		}
		Long currentUserId = getCurrentUserId(control);

		wfContext.setCurrentActivityId(control.getNodeId().toString());
		wfContext.setCurrentWorkitemId(control.getWorkitemId());
		// Null form, master and summary ids become the string "null" through String.valueOf.
		wfContext.setFormData(String.valueOf(control.getFormAppId()));
		wfContext.setMastrid(String.valueOf(control.getMasterId()));
		wfContext.setAppName(control.getAppName());

		wfContext.setStartUserId(String.valueOf(control.getSenderId()));
		wfContext.setCurrentUserId(String.valueOf(currentUserId));
		wfContext.setBussinessId(String.valueOf(control.getSummaryId()));
		// This is true on every context built here, whether it is used to finish, forward or step
		// back.
		wfContext.setSysAutoFinishFlag(true);// 系统自动触发流程

		try {
			V3xOrgMember currentMember = orgManager.getMemberById(currentUserId);// 当前处理人

			// The User is built from the resolved member and stored in the calling thread's
			// context. That is the same thread that later passes AppContext.getCurrentUser() to
			// the process log.
			User user = new User();
			user.setId(currentMember.getId());
			user.setDepartmentId(currentMember.getOrgDepartmentId());
			user.setLoginAccount(currentMember.getOrgAccountId());
			user.setLoginName(currentMember.getLoginName());
			user.setName(currentMember.getName());
			user.setRemoteAddr("127.0.0.1");
			user.setLocale(new Locale("zh", "CN"));
			wfContext.setCurrentAccountId(currentMember.getOrgAccountId().toString());
			// 设置calllback线程
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		} catch (BusinessException e) {
			if (log.isErrorEnabled()) {
				log.error("查找人员错误!", e);
			}
		}

		try {
			// The start account comes from the first actor of the running process's start node.
			BPMProcess process = processManager.getRunningProcess(wfContext.getProcessId());
			BPMActor startActor = (BPMActor) process.getStart().getActorList().get(0);
			wfContext.setStartAccountId(startActor.getParty().getAccountId());
		} catch (BPMException e) {
			if (log.isErrorEnabled()) {
				log.error("查找人员错误!", e);
			}
		}

		AffairData affairData = null;
		try {
			// Affair data comes from the manager registered for the record's app name, and any
			// Throwable is only logged.
			affairData = WorkFlowAppExtendInvokeManager.getAppManager(wfContext.getAppName()).getAffairData(wfContext.getProcessId());
			wfContext.setBusinessData("CTP_AFFAIR_DATA", affairData);
		} catch (Throwable e) {
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
		}

		return wfContext;
	}

	/**
	 * Acts only when the record is in pendingType 2: it reassigns the work item and affair to the
	 * member from getCurrentUserId and resets pendingType to 0. Other states are left alone, and
	 * errors are logged and swallowed.
	 */
	@Override
	public void processSuccess(Long id) {
		WorkflowSuperNodeControl control = null;
		try {
			control = workflowSuperNodeControlDao.getById(id);
			if (control.getPendingType() == 2) {// 如果已处于错误等待状态
				WorkItem workitem = workItemManager.getWorkItemOrHistory(control.getWorkitemId());
				if (workitem instanceof WorkitemDAO) {// update workitemDAO
					WorkitemDAO wdao = (WorkitemDAO) workitem;
					wdao.setPerformer(String.valueOf(getCurrentUserId(control)));
					workItemManager.updateWorkItem(wdao);
				} else if (workitem instanceof HistoryWorkitemDAO) {
					HistoryWorkitemDAO hwdao = (HistoryWorkitemDAO) workitem;
					hwdao.setPerformer(String.valueOf(getCurrentUserId(control)));
					workItemManager.updateHistoryWorkItem(hwdao);
				}

				CtpAffair affair = affairManager.getAffairBySubObjectId(control.getWorkitemId());
				affair.setMemberId(getCurrentUserId(control));
				affairManager.updateAffair(affair);
				workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(id, 0);
			}
		} catch (Throwable e) {
			if (log.isErrorEnabled())
				log.error("processSuccess exception!", e);
		}
	}

	@Override
	public void reTriggerNonResponsedSuperNodes() {
		// Each record the DAO lists as not yet answered is sent again one at a time; a null or
		// empty list does nothing.
		List<WorkflowSuperNodeControl> controls = workflowSuperNodeControlDao.getNonResponsedList();
		if (controls == null || controls.isEmpty()) {
			return;
		}
		for (WorkflowSuperNodeControl control : controls) {
			retTriggerSuperNode(control);
		}
	}

	/**
	 * Sends the action again from the stored record alone, so only the four createActionParams
	 * entries go out, without the business data merged at first invocation.
	 */
	private void retTriggerSuperNode(WorkflowSuperNodeControl control) {
		String token = String.valueOf(control.getId());
		Map<String, Object> params = createActionParams(control);
		String superNodeId = control.getSuperNodeId();
		String superNodeName = control.getSuperNodeName();
		String tolerantModel = String.valueOf(control.getTolerantModel());
		WorkflowSuperNodeActionThread thread = new WorkflowSuperNodeActionThread(token, superNodeId, superNodeName, tolerantModel, params, true, control.getNodeId().toString());
		threadPool.execute(thread);
	}

	/**
	 * Builds the four parameters every action thread receives; null ids become "null" strings and
	 * the app name is passed as stored.
	 */
	private Map<String, Object> createActionParams(WorkflowSuperNodeControl control) {
		Map<String, Object> params = new HashMap<String, Object>();
		String summaryId = String.valueOf(control.getSummaryId());
		String formAppId = String.valueOf(control.getFormAppId());
		String masterId = String.valueOf(control.getMasterId());
		String appName = control.getAppName();

		params.put("WF_SUPER_NODE_APPNAME", appName);
		params.put("WF_SUPER_NODE_SUMMARY_ID", summaryId);
		params.put("WF_SUPER_NODE_FORM_APP_ID", formAppId);
		params.put("WF_SUPER_NODE_MASTER_ID", masterId);

		return params;
	}

	/**
	 * Submits one cancel action for the record of this process and node; no control record is
	 * changed here.
	 */
	@Override
	public void cancelSuperNode(String processId, String nodeId) {
		WorkflowSuperNodeControl control = workflowSuperNodeControlDao.getByProcessId(processId, nodeId);
		WorkflowSuperNodeActionThread thread = new WorkflowSuperNodeActionThread(String.valueOf(control.getId()), control.getSuperNodeId(), nodeId);
		threadPool.execute(thread);
	}

	/**
	 * Submits one cancel action for each control record of the process; a null or empty list does
	 * nothing.
	 */
	@Override
	public void triggerCancelActions(String processId) {
		List<WorkflowSuperNodeControl> controls = workflowSuperNodeControlDao.getByProcessId(processId);
		if (controls == null || controls.isEmpty()) {
			return;
		}
		for (WorkflowSuperNodeControl control : controls) {
			WorkflowSuperNodeActionThread thread = new WorkflowSuperNodeActionThread(String.valueOf(control.getId()), control.getSuperNodeId(), control.getNodeId().toString());
			threadPool.execute(thread);
		}
	}

	public WorkflowSuperNodeControlDao getWorkflowSuperNodeControlDao() {
		return workflowSuperNodeControlDao;
	}

	public void setWorkflowSuperNodeControlDao(WorkflowSuperNodeControlDao workflowSuperNodeControlDao) {
		this.workflowSuperNodeControlDao = workflowSuperNodeControlDao;
	}

	public BPMWorkItemList getItemlist() {
		return itemlist;
	}

	public void setItemlist(BPMWorkItemList itemlist) {
		this.itemlist = itemlist;
	}

	public CaseManager getCaseManager() {
		return caseManager;
	}

	public void setCaseManager(CaseManager caseManager) {
		this.caseManager = caseManager;
	}

	public ProcessManager getProcessManager() {
		return processManager;
	}

	public void setProcessManager(ProcessManager processManager) {
		this.processManager = processManager;
	}

	public WorkflowApiManager getWorkflowApiManager() {
		return workflowApiManager;
	}

	public void setWorkflowApiManager(WorkflowApiManager workflowApiManager) {
		this.workflowApiManager = workflowApiManager;
	}

	public AffairManager getAffairManager() {
		return affairManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public WorkItemManager getWorkItemManager() {
		return workItemManager;
	}

	public void setWorkItemManager(WorkItemManager workItemManager) {
		this.workItemManager = workItemManager;
	}

	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}

	public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	/**
	 * Passes straight through to the DAO, with no rule of its own.
	 */
	@Override
	public void updateWorkflowSuperNodeControl(Long id, int returnFlag, int returnCode, String returnMsg, Date returnTime, String dataId, Long memberId, String memberName) {
		workflowSuperNodeControlDao.updateWorkflowSuperNodeControl(id, returnFlag, returnCode, returnMsg, returnTime, dataId, memberId, memberName);
	}

	@Override
	public void updateWorkflowSuperNodeControlReturnFlag(Long id, int returnFlag, Date returnTime) {
		workflowSuperNodeControlDao.updateWorkflowSuperNodeControlReturnFlag(id, returnFlag, returnTime);
	}

	@Override
	public WorkflowSuperNodeControl getWorkflowSuperNodeControl(String processId, String nodeId) {
		return workflowSuperNodeControlDao.getByProcessId(processId, nodeId);
	}

}
