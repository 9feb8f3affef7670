/*
 * Manages workflow super nodes. It maps the super-node definitions from SuperNodeLoader into
 * select-people view objects, and passes storage of controls, control details and tasks through to
 * SuperNodeDao. It runs or cancels one node by building a manual SuperNodeTask and running a
 * SuperNodeTaskExecutor on the calling thread. The transHandProcess methods act on a node's
 * outcome: step back through the workflow API or fall back to human intervention, hand the
 * workitem to the designated member, or finish the workitem and log the commit, notifying the
 * "collaboration" extension manager when one is registered.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.engine.enums.BPMRentedexPolicySetting;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeLoader;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.dao.SuperNodeDao;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskExecutor;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskResult;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.supernode.selectpeople.SimpleSuperNode4SelectPeople;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.wapi.PopResult;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;

public class WorkflowSuperNodeManagerImpl implements WorkflowSuperNodeManager {
	
	private static Log log = CtpLogFactory.getLog(WorkflowSuperNodeManager.class);
	private SuperNodeDao superNodeDao;
	private WorkItemManager workItemManager;
	private WorkflowAjaxManager WFAjax; //验证回退是否合法
	private ProcessLogManager processLogManager;  //记录日志
	private WorkflowApiManager wapi;
	/**
	 * Used only by executeCancleProcessSuperNodes, which calls executeCancleSuperNode through this
	 * reference instead of this; if it is never injected, that method throws NullPointerException
	 * for any process that has controls.
	 */
	private WorkflowSuperNodeManager workflowSuperNodeManager;
	
	public void setWorkflowSuperNodeManager(
			WorkflowSuperNodeManager workflowSuperNodeManager) {
		this.workflowSuperNodeManager = workflowSuperNodeManager;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}
	
	public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	public void setWFAjax(WorkflowAjaxManager wFAjax) {
		WFAjax = wFAjax;
	}

	public void setWorkItemManager(WorkItemManager workItemManager) {
		this.workItemManager = workItemManager;
	}
	
	public void setSuperNodeDao(SuperNodeDao superNodeDao) {
		this.superNodeDao = superNodeDao;
	}

	
	@Override
	public List<SimpleSuperNode4SelectPeople> findActions(Long formAppId){
		// When the loader returns no nodes the result is an empty list, never null.
		List<SuperNodeBean> superNodes = SuperNodeLoader.getInstance().findSuperNodes(formAppId);
		List<SimpleSuperNode4SelectPeople> all = new ArrayList<SimpleSuperNode4SelectPeople>();
		if(Strings.isNotEmpty(superNodes)){
			for (SuperNodeBean node : superNodes) {
				SimpleSuperNode4SelectPeople simpleNode = new SimpleSuperNode4SelectPeople();
				simpleNode.setNodeId(node.getId());
				simpleNode.setName(node.getName());
				simpleNode.setNodeDesc(node.getNodeDesc());
				// A missing process mode defaults to the UNBLOCK key, and a missing tolerant model
				// to the HUMAN key, so the view object always carries both as strings.
				if(node.getProcessMode()==null){
					simpleNode.setProcessMode(String.valueOf(SuperNodeEnums.BlockModel.UNBLOCK.key()));
				}else{
					simpleNode.setProcessMode(String.valueOf(node.getProcessMode()));
				}
				// The explicit null check keeps a missing member id as null; String.valueOf on a
				// null Long would yield the text "null" instead.
				simpleNode.setInterveneMemberId(node.getInterveneMemberId() == null ? null : String.valueOf(node.getInterveneMemberId()));
				if(node.getTolerantModel() != null){
					simpleNode.setTolerantModel(node.getTolerantModel().toString());
				}else{
					simpleNode.setTolerantModel(String.valueOf(SuperNodeEnums.TolerantModel.HUMAN.key()));
				}
				// The step-back type is set only for nodes that cannot step back; otherwise it
				// keeps whatever default SimpleSuperNode4SelectPeople has.
				if(!node.isCanStepBack()){
					simpleNode.setStepBackType(BPMRentedexPolicySetting.StepBackType.CANNOT_BACK.getCode());
				}
				// Every entry is marked as not deleted.
				simpleNode.setDelete(false);
				
				all.add(simpleNode);
			}
		}
		return all;
	}

	@Override
	public SuperNodeBean getSuperNode(String id){
		return SuperNodeLoader.getInstance().get(id);
	}
	
	@Override
	public SuperNodeControlDetail getSuperNodeControlDetail(Long id){
		return superNodeDao.getControlDetail(id);
	}
	
	@Override
	public List<SuperNodeTask> getTasks(long updateTime, FlipInfo flipInfo){
		return superNodeDao.getTasks(updateTime, flipInfo);
	}
	
	@Override
	public void updateTaskCheckCode(long taskId, long newCheckCode){
		superNodeDao.updateTaskCheckCode(taskId, newCheckCode);
	}
	
	@Override
	public boolean vilidateCheckCode(long taskId, long checkCode){
		Long tempCheckCode = superNodeDao.getTaskCheckCode(taskId);
		// A missing task or check code never validates.
		return tempCheckCode != null && tempCheckCode.longValue() == checkCode;
	}
	
	@Override
	public SuperNodeResponse executeAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params){
		return SuperNodeLoader.getInstance().executeAction(superNode, token, activityId, params);
	}
	
	@Override
	public void executeCancleAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params){
		SuperNodeLoader.getInstance().executeCancleAction(superNode, token, activityId, params);
	}
	
	@Override
	public void executeCancleProcessSuperNodes(String processId) throws BPMException {
		// Long.valueOf throws NumberFormatException if processId is not numeric.
		List<SuperNodeControl> controls = superNodeDao.getControls(Long.valueOf(processId));
		if(null != controls && !controls.isEmpty()){
			for (SuperNodeControl control : controls) {
				SuperNodeTaskResult result = this.workflowSuperNodeManager.executeCancleSuperNode(control.getProcessId(), control.getNodeId());
				// A null result counts as success; the first failure stops the loop, so controls
				// cancelled before it stay cancelled.
				if(result != null && !result.isSuccess()){
					throw new BPMException("fail cancle Super Node");
				}
			}
		}
	}
	
	@Override
	public SuperNodeTaskResult executeSuperNode(Long processId, Long nodeId){
		SuperNodeControl control = this.getControl(processId, nodeId);
		// The assert runs only with assertions enabled; otherwise a missing control fails with
		// NullPointerException on the next line.
		assert control != null;
		// A FLOW control returns a successful FORWARD result at once, without creating or running
		// a task.
		if(control.getPendingType() == SuperNodeEnums.PendingType.FLOW.getKey()){
			SuperNodeTaskResult defaultResult = new SuperNodeTaskResult();
			defaultResult.setSuccess(true);
			defaultResult.setAction(SuperNodeEnums.RunAction.FORWARD.getKey());
			return defaultResult;
		}
		// A WAIT control returns an unsuccessful WAIT result with a message saying submission is
		// not possible yet.
		if(control.getPendingType() == SuperNodeEnums.PendingType.WAIT.getKey()){
			SuperNodeTaskResult defaultResult = new SuperNodeTaskResult();
			defaultResult.setSuccess(false);
			defaultResult.setAction(SuperNodeEnums.RunAction.WAIT.getKey());
			defaultResult.setMsg("超级节点当前状态为等待任务返回， 暂不能提交。");
			return defaultResult;
		}
		
		// Any other pending type gets a fresh manual task tied to this control, with a new check
		// code from WorkflowUtil.getTableKey, task action 0 and task state 1.
		SuperNodeTask task = new SuperNodeTask();
		task.setIdIfNew();
		task.setUpdateTime(System.currentTimeMillis());
		task.setControlId(control.getId());
		task.setCheckCode(WorkflowUtil.getTableKey());
		task.setTaskAction(0);
		task.setTaskState(1);
		task.setManual(true);
		
		// run() is called directly, so the task executes on this thread and its result is ready
		// when run returns; the first constructor argument is 2 here and 0 in
		// executeCancleSuperNode, the only difference between the two task builds.
		SuperNodeTaskExecutor executor = new SuperNodeTaskExecutor(2, task);
		executor.run();
		return executor.getResult();
	}
	
	@Override
	public SuperNodeTaskResult executeCancleSuperNode(Long processId, Long nodeId){
		SuperNodeControl control = this.getControl(processId, nodeId);
		if(control != null){
			assert control != null;
			
			SuperNodeTask task = new SuperNodeTask();
			task.setIdIfNew();
			task.setUpdateTime(System.currentTimeMillis());
			task.setControlId(control.getId());
			task.setCheckCode(WorkflowUtil.getTableKey());
			task.setTaskAction(0);
			task.setTaskState(1);
			task.setManual(true);
			
			SuperNodeTaskExecutor executor = new SuperNodeTaskExecutor(0, task);
			executor.run();
			return executor.getResult();
		}else{
			SuperNodeTaskResult result = new SuperNodeTaskResult();
			result.setSuccess(true);
			return result;
		}
	}
	
	@Override
	public SuperNodeActionUrl getActionConfigURL(String superNodeId, String activityId){
		return SuperNodeLoader.getInstance().getActionConfigURL(superNodeId, activityId);
	}
	
	@Override
	public SuperNodeActionUrl getActionConfitDisplayURL(String superNodeId, String token, String activityId){
		return SuperNodeLoader.getInstance().getActionConfitDisplayURL(superNodeId, token, activityId);
	}
	
	
	@Override
	public SuperNodeControl getControl(Long processId,Long nodeId){
		return  superNodeDao.getControl(processId, nodeId);
	}
	
	@Override
	public SuperNodeControl getControl(Long id){
		return superNodeDao.getControl(id);
	}
	
	@Override
	public void saveSuperNodeControl(SuperNodeControl control){
		superNodeDao.saveSuperNodeControl(control);
	}
	
	@Override
	public void updateSuperNodeControl(SuperNodeControl control){
		superNodeDao.updateSuperNodeControl(control);
	}
	
	@Override
	public void saveSuperNodeTask(SuperNodeTask task){
		superNodeDao.saveSuperNodeTask(task);
	}
	
	@Override
	public void saveSuperNodeControlDetail(SuperNodeControlDetail detail){
		superNodeDao.saveSuperNodeControlDetail(detail);
	}
	
	@Override
	public void deleteSuperNodeTask(Long taskId){
		superNodeDao.deleteSuperNodeTask(taskId);
	}
	
	@Override
	public void updateControlDetail(Long controlId, Long detailId, String designatedMemberId, int pendingFlag){
		superNodeDao.updateControlDetail(controlId, detailId, designatedMemberId, pendingFlag);
	}
	
	@Override
	public void updateControlPendingFlag(Long controlId, int pendingFlag){
		superNodeDao.updateControlPendingFlag(controlId, pendingFlag);
	}
	
	@Override
	public void updateControlDetailMsg(Long controlId, String msg){
		superNodeDao.updateControlDetailMsg(controlId, msg);
	}
	
	@Override
	public void updateSuperNodeTask(Long taskId, Long updateTime, Integer taskAction){
		superNodeDao.updateSuperNodeTask(taskId, updateTime, taskAction);
	}
	
	@Override
	public void transHandProcessBack(SuperNodeControl control, WorkflowBpmContext context, String commentMsg) throws BPMException{
		// Only block mode asks WFAjax whether stepping back is allowed; un-block mode forces
		// "false", which always leads to human intervention.
		boolean isBlock = SuperNodeEnums.BlockModel.BLOCK.key() == control.getProcessMode();
		String memberId = control.getDesignatedMemberId();
		String can = "";
		String msg = "";
		if(isBlock){
			
			// The returned array is read as [0] the allowed flag as text and [1] the reason.
			String[] canStepBack = this.WFAjax.canStepBack( 
						String.valueOf(control.getWorkitemId()), 
						String.valueOf(control.getCaseId()), 
						String.valueOf(control.getProcessId()), 
						String.valueOf(control.getNodeId()), null, null);
			can = canStepBack[0];
			msg = canStepBack[1];
		}else{
			can = "false";
			msg = "un-blick mode, step-back operation will be ignore!";
		}
		
		// Only the exact text "false" takes the human path; any other flag value proceeds to the
		// step back.
		if(String.valueOf(Boolean.FALSE).equals(can)){
			if(control.getDetailId() != null){
				SuperNodeControlDetail detail = superNodeDao.getControlDetail(control.getDetailId());
				if(detail != null){
					StringBuilder newMsg = new StringBuilder();
					if(detail.getMsg() != null){
						newMsg.append(detail.getMsg());
					}
					// The localized reason is appended after a space to any existing message; for
					// an existing "A" the result is "A " followed by the resource text.
					newMsg.append(" ").append(ResourceUtil.getString("workflow.tolerantMsg.cannotStepBack", msg));
					
					detail.setMsg(newMsg.toString());
					this.updateControlDetailMsg(detail.getId(), newMsg.toString());
				}
			}
			
			log.info("超级节点不能回退，因为：" + msg + ", 直接转人工干预, processId:" + control.getProcessId() + ",nodeId:" + control.getNodeId());
			// Instead of stepping back, the workitem is handed to the designated member.
			this.transHandProcessHuman(control, msg);
		
		}else{
			context.setBusinessData("operationType",Integer.valueOf(1)); //设置为节点回溯的标识
			String[] result = wapi.stepBack(context);
			
			// The step back is written to the process log only when the first result element is
			// "0" or "1".
			if ("0".equals(result[0]) || "1".equals(result[0])) {
				processLogManager.insertLog(AppContext.getCurrentUser(), control.getProcessId(), control.getNodeId(), ProcessLogAction.stepBack, new String[]{ result[1] });
			}
			
			// A blank comment is replaced by the reason from the step-back check, which is empty
			// in block mode unless canStepBack supplied one.
			if(Strings.isBlank(commentMsg)){
				commentMsg = msg;
			}
			
			WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager("collaboration");
			if(hastenManager != null){
				// Long.valueOf throws NumberFormatException if the designated member id is null or
				// not numeric.
				hastenManager.onSuperNodeBackHandle(control.getWorkitemId(), Long.valueOf(memberId), commentMsg);
			}
			
		}
	}
	
	@Override
	public void transHandProcessHuman(SuperNodeControl control, String msg) throws BPMException{
		String memberId = control.getDesignatedMemberId();
		
		log.info("超级节点转人工干预, controlId=" + control.getId() + ", toMemberId=" + memberId);
		
		// The workitem may come from either the active or the history store, so the later update
		// must go to the store matching its type.
		WorkItem workitem = this.workItemManager.getWorkItemOrHistory(control.getWorkitemId());
		
		// 7: 激活状态
		if(workitem.getState() == 7){
			// The performer becomes the designated member; a workitem of neither type is not
			// updated, but the notification below is still sent.
			if(workitem instanceof WorkitemDAO){
				WorkitemDAO wdao = (WorkitemDAO)workitem;
				wdao.setPerformer(memberId);
				this.workItemManager.updateWorkItem(wdao);
			}else if(workitem instanceof HistoryWorkitemDAO){
				HistoryWorkitemDAO hwdao = (HistoryWorkitemDAO)workitem;
				hwdao.setPerformer(memberId);
				this.workItemManager.updateHistoryWorkItem(hwdao);
			}
			
			WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager("collaboration");
			if(hastenManager != null){
				hastenManager.onSuperNodeWaitHumanHandle(control.getWorkitemId(), Long.valueOf(memberId), msg);
			}
		}else{
			// A workitem that is not active is only logged: no reassignment and no notification.
			log.info("超级节点待办的状态为非激活状态: workitem id is " + workitem.getId() + ", and state is " + workitem.getState());
		}
	}
	
	@Override
	public void transHandProcessWait(SuperNodeControl control){
	}
	
	@Override
	public void transHandProcessForward(SuperNodeControl control, WorkflowBpmContext context) throws BPMException{
			// A pop result of "false" means no manual branch choice is needed, so the node submits
			// itself; the branch conditions and dynamic form master ids from the check are copied
			// into the context before finishWorkItem uses it.
			PopResult pr = wapi.isPop(context);
			if("false".equals(pr.getPopResult())){
				String condition_json = pr.getConditionsOfNodes();
				String dynamicFormMasterIds = pr.getDynamicFormMasterIds();
				context.setConditionsOfNodes(condition_json);
				context.setDynamicFormMasterIds(dynamicFormMasterIds);

				String[] nextMemberNodes = wapi.finishWorkItem(context);
				// The first element, the next members and policies, is what goes into the commit
				// log.
				String memberAndPolicys= nextMemberNodes[0];
				String appName = control.getAppName();
				// 流程提交后回写数据
				Long workitemId = control.getWorkitemId();
				// A BusinessException while writing data back is logged and swallowed, so the
				// commit log entry and the notification still follow.
				try {
					WorkFlowAppExtendInvokeManager.getAppManager(appName).transDoSomethingAffterProcessFinish(workitemId,context);
				} catch (BusinessException e) {
					log.error("超级节点执行更新表单数据报错",e);
				}
				processLogManager.insertLog(AppContext.getCurrentUser(), control.getProcessId(), control.getNodeId(), ProcessLogAction.commit,new String[]{memberAndPolicys});
				
				
				WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager("collaboration");
				if(hastenManager != null){
					hastenManager.onSuperNodeHumanHandled(control.getWorkitemId());
				}
				
			}else{
				// When a branch must be chosen by hand, the workitem goes to human intervention
				// with that reason.
				this.transHandProcessHuman(control, "超级节点向下流转时需要手动选择分支");
			}
	}
}
