/*
 * Keeps the simulation run manager's list of running items in step with workflow engine events.
 * When work items are assigned, each performer is looked up through the organization manager and
 * turned into a SimulationItem carrying node, member, account, policy and a branch id shared by
 * that batch, and the item is appended to the run manager. After that, the order-execute member
 * selection carried in the business data is saved, or merged into one SimulationMatch row per
 * simulation. Cancelled work items, and finished ones in competition mode, are removed again by
 * task name and activity id, and the other handlers only return a flag.
 */
package com.rentedex.ctp.workflow.simulation.listener;

import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.event.AbstractEventListener;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.simulation.dao.SimulationMatchDao;
import com.rentedex.ctp.workflow.simulation.manager.SimulationItem;
import com.rentedex.ctp.workflow.simulation.manager.SimulationRunManager;
import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.brirozo.bpm.engine.wapi.WorkItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The three collaborators set through the setters below must be injected before any event arrives,
 * because the handlers use them without a null check.
 */
public class WorkFlowSimulationEventListener extends AbstractEventListener {
	private static Log log = LogFactory.getLog(WorkFlowSimulationEventListener.class);
	/**
	 * Keys into the context's business data. SIMULATION_EXECUTEORDER_NAME_KEY is also stored as
	 * the activity id of the SimulationMatch row that holds order-execute selections.
	 */
	public static final String SIMULATION_TASK_NAME_KEY = "SIMULATION_TAKS_NAME";
	public static final String SIMULATION_EXECUTEORDER_NAME_KEY = "EXECUTEORDER";
	public static final String SIMULATION_ACTIVITY_ID_KEY = "ActivityId";
	public static final String SIMULATION_ID_KEY = "SimulationId";
	private OrgManager orgManager = null;
	private SimulationRunManager simulationRunManager = null;
	private SimulationMatchDao simulationMatchDao;

	public void setSimulationRunManager(SimulationRunManager simulationRunManager) {
		this.simulationRunManager = simulationRunManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	public void setSimulationMatchDao(SimulationMatchDao simulationMatchDao) {
		this.simulationMatchDao = simulationMatchDao;
	}

    @Override
    public String getModuleName() {
        return "simulation";
    }
	
	@Override
	public boolean onWorkitemReadyToWait(EventDataContext context) {
		return true;
	}
	
	@Override
	public boolean onWorkitemTakeBack(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemFinished(EventDataContext context) {
		// 竞争执行的节点完成后，移除该节点的运行项
		if ("competition".equals(context.getProcessMode())) {
			// Running items are found by task name plus activity id, the same pair used on cancel.
			// In other process modes the item stays in the run manager after its work item
			// finishes.
			String taskName = (String)context.getBusinessData(SIMULATION_TASK_NAME_KEY);
			String activityId = (String)context.getBusinessData(SIMULATION_ACTIVITY_ID_KEY);
			simulationRunManager.removeRunningItem(taskName, activityId);
		}
		return true;
	}

	@Override
	public boolean onProcessFinished(EventDataContext context) {
		logger.info("");
		return true;
	}

	@Override
	public boolean onWorkitemStoped(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkflowAssigned(List<EventDataContext> contextList) {
		if(Strings.isNotEmpty(contextList)){
			// Any exception from the loop or the save step is caught and logged. Items appended
			// before the failure stay in the run manager, and the method still returns true.
			try {
				String simulationId="";
				// One random branch id is shared by every item appended in this call, across all
				// contexts in the list.
				String branch = UUID.randomUUID().toString();
				Map<String, Map<String, String>> orderExecuteMember = new HashMap<String, Map<String,String>>();
				for (EventDataContext context : contextList) {
					List<WorkItem> workitems = context.getWorkitemLists();
					int index = 0;
					int len = workitems.size();
					// This value and simulationId are reassigned for each context. A later
					// context's value replaces an earlier one, even when it is null, so only the
					// last context's map and id reach the save step after the loop.
					orderExecuteMember = (Map<String, Map<String, String>>) context.getBusinessData("ORDEREXECUTE_MEMBER_NODE");
					simulationId = (String) context.getBusinessData(SIMULATION_ID_KEY);
					String _policyId = context.getPolicyId();
					// 将不换行空格替换为普通空格
					if (_policyId != null && _policyId.indexOf(160) != -1) {
						_policyId = _policyId.replaceAll(new String(new char[] { 160 }), " ");
					}
					// A policy of "inform" or the empty string gives items with
					// canPreInvokeWorkFlow set to false. A null policy counts as not inform.
					boolean isInform = "inform".equals(_policyId) || "".equals(_policyId);
					for (WorkItem workitem : workitems) {
						index++;
						SimulationItem item = new SimulationItem();
						String memberId = workitem.getPerformer();
						// The performer must be a numeric member id. A non-numeric value throws
						// from Long.valueOf and ends the whole batch in the catch below.
						V3xOrgMember member = orgManager.getMemberById(Long.valueOf(memberId));
						item.setNodePolicy(_policyId);
						item.setNodeName(context.getNodeName());
						item.setMemberName(member.getName());
						Long accountId = member.getOrgAccountId();
						V3xOrgAccount account = orgManager.getAccountById(accountId);
						item.setAccountId(account.getId().toString());
						item.setAccountName(account.getName());
						item.setActivityId(workitem.getActivityId());
						item.setMemberId(memberId);
						item.setStart(false);
						item.setWorkItemId(workitem.getId());
						String taskName = (String) context.getBusinessData(SIMULATION_TASK_NAME_KEY);
						item.setTaskName(taskName);
						item.setBranch(branch);
						item.setProcessMode(context.getProcessMode());
						item.setFinishedType(context.getFinishedType());
						item.setFinishedValue(context.getFinishedValue());
						item.setCanPreInvokeWorkFlow(!isInform);
						if (logger.isDebugEnabled()) {
							logger.debug(item);
						}
						// The index restarts at zero for each context, so only the last work item
						// of each context is flagged as the node's last user. For a node with
						// three performers, the third item is flagged.
						if (index == len) {
							item.setNodeLastUser(true);
						}
						simulationRunManager.appendRunningItem(item);
					}
				}
				// 将选人节点的人员选择保存
				if (null!=orderExecuteMember && !orderExecuteMember.isEmpty() && Strings.isNotBlank(simulationId)) {
					// At most one row per simulation is looked up, stored under the EXECUTEORDER
					// key. A simulation id that is not numeric throws and is logged.
					SimulationMatch match = simulationMatchDao.getMatch(Long.valueOf(simulationId), SIMULATION_EXECUTEORDER_NAME_KEY);
					// 如果还没有该选人节点的记录
					if (null==match) {
						match = new SimulationMatch();
						match.setIdIfNew();
						match.setActivityId(SIMULATION_EXECUTEORDER_NAME_KEY);
						match.setCreateTime(new Date());
						match.setSelectData(JSONUtil.toJSONString(orderExecuteMember));
						match.setSimulationId(Long.valueOf(simulationId));
						match.setSortId(-1);
						simulationMatchDao.save(match);
					}
					// 如果已经存在该选人节点的数据了
					else {
						Map<String, Map<String, String>> selectData = (Map<String, Map<String, String>>) JSONUtil.parseJSONString(match.getSelectData());
						// With putAll the new selections win key by key. Stored {A:x} merged with
						// new {A:y, B:z} becomes {A:y, B:z}, and stored keys absent from the new
						// map are kept.
						selectData.putAll(orderExecuteMember);
						match.setSelectData(JSONUtil.toJSONString(selectData));
						simulationMatchDao.update(match);
					}
				}
			} catch (Exception e) {
				log.error("DATA_FORMAT_ERROR",e);
			}
		}
		
		return true;
	}

	@Override
	public boolean onWorkitemCanceled(EventDataContext context) {
		// Unlike onWorkitemFinished, this removes the running item in every process mode.
		String taskName = (String)context.getBusinessData(SIMULATION_TASK_NAME_KEY);
		String activityId = (String)context.getBusinessData(SIMULATION_ACTIVITY_ID_KEY);
		simulationRunManager.removeRunningItem(taskName, activityId);
		return true;
	}

	@Override
	public boolean onWorkitemDoneToReady(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemWaitToReady(EventDataContext context) {
		return true;
	}
	@Override
	public boolean onSubProcessStarted(EventDataContext context) {
		// This is the only handler in this class that returns false.
		return false;
	}
	
	@Override
	public boolean onProcessStarted(EventDataContext context) {
		logger.info("仿真流程启动");
		return true;
	}

	@Override
	public boolean onSubProcessCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemWaitToLastTimeStatus(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onProcessCanceled(EventDataContext context) {
		return true;
	}
}
