/*
 * Implements WorkItemManager by passing most reads and writes to an injected BPMWorkItemList,
 * which holds work items in a running table, a history table and the his copies of both. Several
 * methods merge the running and history lists for a case, sort them as BPMCaseWorkItemLog entries
 * and turn them into XML or per-performer status arrays, adding performer details from
 * processOrgManager. isAllExcuteFinished decides whether a completed item finishes its node and
 * its branch. It counts the batch's unfinished items, applies the node's ratio or head-count
 * finish policy, then inspects the downstream transitions, following chains of joins.
 * Collaborators arrive through setters and must be set before the methods that use them.
 */
package net.brirozo.bpm.task;

import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.designer.util.BPMCaseWorkItemLogSort;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.po.HisHistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.HisWorkitemDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMObject;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.ProcessEngineImpl;
import net.brirozo.bpm.engine.execute.ReadyNode;
import net.brirozo.bpm.engine.wapi.WAPIFactory;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemLog;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.log.BPMCaseWorkItemLog;
import net.brirozo.bpm.task.log.Recorder;

import org.apache.commons.logging.Log;

/**
 * The only fields are the injected collaborators, and no method writes to them, so one instance
 * can serve every call once wiring is done.
 */
public class WorkItemManagerImpl implements WorkItemManager {
	private static final Log logger = CtpLogFactory.getLog(WorkItemManagerImpl.class);
	/**
	 * Nearly every public method delegates to this store, so it must be injected through
	 * setItemlist before any call.
	 */
	private BPMWorkItemList itemlist;
	private ProcessOrgManager processOrgManager;
    /**
     * Read only by getNodesItemsStatus, for the "read_state_enable" setting; it starts null, so
     * that method needs it injected.
     */
    private SystemConfig systemConfig = null;
	/**
	 * Used only by getWorkItemList(processId, state), to load the running process definition.
	 */
	private ProcessManager processManager;
    /**
     * Used only by getWorkItemList(processId, state), to resolve performer ids to members.
     */
    private OrgManager orgManager;
    
    public SystemConfig getSystemConfig() {
		return systemConfig;
	}

	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}
	
	public ProcessOrgManager getProcessOrgManager() {
		return processOrgManager;
	}
	
	public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
		this.processOrgManager = processOrgManager;
	}
	
	public void setItemlist(BPMWorkItemList itemlist) {
		this.itemlist = itemlist;
	}
	/**
	 * 获得指定状态的工作项目
	 *
	 * @param processId
	 * @param caseId
	 * @param performer
	 * @param state
	 * @return 工作项目集合
	 * @throws BPMException
	 */
	public List getWorkItemList(String processId, Long caseId, String performer, int state) throws BPMException {
		// A state of 0 means no state filter and is passed as null; any other value becomes a
		// one-element array, so state 7 is sent as {7}.
		if (state == 0) {
			return itemlist.getWorkItemList(processId, caseId, performer, null);
		} else {
			return itemlist.getWorkItemList(processId, caseId, performer, new Integer[]{state});
		}
	}
	/**
	 * 
	 * @param processId
	 * @param caseId
	 * @param activityId
	 * @param performer
	 * @param states
	 * @return
	 * @throws BPMException
	 */
	public List getWorkItemList(String processId, Long caseId, String activityId, String performer, Integer[] states) throws BPMException{
		// The states array is passed on unchanged; null leaves it to itemlist to apply no state
		// filter.
		return itemlist.getWorkItemList(processId, caseId, activityId, performer, states);
	}
	
	public String getLastPerformerOfActivity(Long caseId,String activityId) throws BPMException{
		return itemlist.getLastPerformerOfActivity(caseId,activityId);
	}
	public List getWorkItemList(String processId, Long caseId, String activityId, String performer, int state) throws BPMException {
		if (state == 0) {
			return itemlist.getWorkItemList(processId, caseId, activityId, performer, null);
		} else {
			return itemlist.getWorkItemList(processId, caseId, activityId, performer, new Integer[]{state});
		}
	}
	/**
	 * Returns running and history items of a case as one list of WorkitemDAO, so callers see a
	 * single type whichever table a row came from.
	 */
	public List<WorkitemDAO> getWorkItemList(Long caseId, Integer[] states) throws BPMException{
		List<WorkitemDAO> runningItems = itemlist.getWorkItemList(null, caseId, null, states);
		List<HistoryWorkitemDAO> historyItems = itemlist.getHistoryWorkitemList(null, null, null, caseId, null, states) ;
		List<WorkitemDAO> retList = null;
		// The running list returned by itemlist is reused as the result, so history copies are
		// appended to that same list; with no running list and no history rows the method returns
		// null.
		if(runningItems!=null)
			retList = runningItems;
		
		if(Strings.isNotEmpty(historyItems)) {
			if(retList==null)
				retList = new ArrayList<WorkitemDAO>(historyItems.size());
			for(HistoryWorkitemDAO item : historyItems) {
				WorkitemDAO newItem = new WorkitemDAO();
				// Each history row is copied into a fresh WorkitemDAO through clone2 instead of
				// being cast, because the two DAO types differ.
				item.clone2(newItem);
				retList.add(newItem);
			}
		}
		return retList;
	}

	/**
	 * Resolves the engine for the domain and the case inside it, throwing a BPMException with a
	 * message key and the looked-up value instead of returning null, so callers can use the result
	 * directly.
	 */
	private BPMCase getCase(String engineDomain, Long caseId) throws BPMException {
		ProcessEngineImpl engine = (ProcessEngineImpl) WAPIFactory.getProcessEngine(engineDomain);
		if (engine == null) {
			throw new BPMException("ENGINE_DOMAIN_NOT_EXIST", new Object[]{engineDomain});
		}
		BPMCase theCase = engine.getCase(caseId);
		if (theCase == null) {
			throw new BPMException("CASE_NOT_EXITE", new Object[]{ caseId});
		}
		return theCase;
	}
	/**
	 * Uses the same running-or-history lookup as getWorkItemOrHistory and returns it as the
	 * WorkItem interface.
	 */
	public WorkItem getWorkItemInfo(Long itemId) throws BPMException {
		WorkitemInfo workitem =  itemlist.getWorkItemOrHistory(itemId);

		return workitem;
	}
	
	public String getActvityIdByWorkItemId(Long workItemId) throws BPMException{
		return itemlist.getActvityIdByWorkItemId(workItemId);
	}
	public void caseReplaceProcess(String engineDomain, BPMCase theCase, BPMProcess process) throws BPMException {
		itemlist.replaceItemProcess(engineDomain, theCase, process);
	}
	
	
	/**
	 * Orders case logs by workitemSort, ascending; no text is compared.
	 */
	public static final Comparator<BPMCaseWorkItemLog> CASE_INSENSITIVE_ORDER = new MyComparator();
	
	private static class MyComparator 
	implements Comparator<BPMCaseWorkItemLog>, Serializable {
		private static final long serialVersionUID = 8637664922375620509L;

		/**
		 * Compares with < and > instead of returning sort1 - sort2, because a long difference cast
		 * to int could overflow and flip the sign.
		 */
		public int compare(BPMCaseWorkItemLog o1, BPMCaseWorkItemLog o2) {
	long sort1 = o1.getWorkitemSort();
	long sort2 = o2.getWorkitemSort();
	if(sort1 > sort2) return 1;
	if(sort1 < sort2) return -1;
	return 0;
    }
}
	/**
	 * Sorts the given list in place; its elements must be BPMCaseWorkItemLog or the comparator
	 * throws ClassCastException.
	 */
	static void sortCaseItemLog(List list) {
        Collections.sort(list, CASE_INSENSITIVE_ORDER);
    }
	/**
	 * 指定的当前工作项目（已完成）所在的流程分枝（并发的情况）是否已执行完成
	 *
	 * @param item              当前工作项目（已完成）
	 * @param process           流程定义
	 * @param theCase           流程实例
	 * @param activity           工作项目对应的活动节点
	 * @param context           流程上下文
	 * @param isReMe            是否为状态41的工作项目
	 * @return [0]相应的流程分枝是否执行完成，[1]当前节点的工作项目是否全部完成
	 * @throws BPMException
	 */
	public boolean[] isAllExcuteFinished(WorkItem item, BPMProcess process, BPMCase theCase, BPMAbstractNode activity, WorkflowBpmContext context,boolean isReMe ) throws BPMException {
    	// Slot 0 reports whether the branch is finished, slot 1 whether every item of this node is
    	// done; both start false and are set only on the paths below.
    	boolean[] result = {false,false};
		WorkitemInfo workitem = (WorkitemInfo)item;
		if(theCase == null){
			// A missing case is loaded from the engine of the item's domain; getCase throws rather
			// than return null.
			theCase = getCase(workitem.getEngineDomain(), workitem.getCaseId());
		}
		if(activity == null){
			// A missing node is looked up by the item's activity id and cast to BPMHumenActivity.
			activity  = (BPMHumenActivity)process.getActivityById(workitem.getActivityId());
		}

        // A node that cannot be found or has no policy counts as finished on both counts, and no
        // item counting takes place.
        if(activity == null || activity.getRentedexPolicy() == null) {
            result[0] = true;
            result[1] = true;	
			return result;
		}
		
		if(context == null){
			// A context is built from the case only when the caller gives none; the join check
			// below reads finish numbers through it.
			context = new WorkflowBpmContext();
			WorkflowUtil.putCaseToWorkflowBPMContext(theCase,context);
		}
		
		String processMode=activity.getRentedexPolicy().getProcessMode();
		boolean isSingle=false;
		// Only the first actor's party is used to classify the node; an empty actor list fails
		// here.
		BPMActor actor=(BPMActor)activity.getActorList().get(0);
		BPMParticipant party=actor.getParty();
		
		String partyTypeId=party.getType().id;
		party.getId();
		// The addition list stored in the case for this node and party decides, through
		// isOneAddition, whether the node behaves as single.
		String addition = WorkflowApiUtil.getNodeAdditionFromCase(theCase, activity.getId(), party, "addition");
		boolean isOneAddition=isOneAddition(addition);
		// The node is single when its party type is "user", its mode is "competition" or "single",
		// or it has at most one addition; the flag changes how the batch count below is taken.
		if("user".equals(partyTypeId)  || "competition".equals(processMode) || "single".equals(processMode) || isOneAddition){
			isSingle=true;
		}
		String finishedType=activity.getRentedexPolicy().getFinishedType();
		String finishedValue=activity.getRentedexPolicy().getFinishedValue();
		int totalItemNum=workitem.getItemNum();
		// Counts this process's items in the item's batch that are in state 7, 41 or 6. The
		// arithmetic below treats the current item as one of them, so a count of 1 means only the
		// current item remains.
		int unFinishedNum = itemlist.getProcessWorkItemNumberByBatch(process.getId(), workitem.getBatch(), new Integer[]{7, 41, 6},isSingle);
		logger.info("U:="+unFinishedNum+";P:="+partyTypeId+";M:="+processMode+";A:="+isOneAddition+";S:="+isSingle);
		// The finish policy can end the node early only for items not in state 41, when more than
		// one item is still open and both policy values are digit strings.
		if(!isReMe && unFinishedNum > 1 && Strings.isNotBlank(finishedType) && Strings.isNotBlank(finishedValue) && Strings.isDigits(finishedType) && Strings.isDigits(finishedValue)){
			if("0".equals(finishedType)){//结束比例
				// Type "0" is a percentage of items done, counting the current one. With 4 items
				// and 2 open, f = (4-2+1)/4 = 0.75; a value of "50" gives v = 0.5, so the node
				// counts as finished.
				float f=(float)(totalItemNum-unFinishedNum+1) / (float)totalItemNum;
				float v=Float.parseFloat(finishedValue)/100;
				if(f >= v){
					// Forcing the count to 1 makes every later check treat this item as the node's
					// last.
					unFinishedNum=1;
				}
			}else if("1".equals(finishedType)){//结束人数
				// Type "1" is a head count of items done, counting the current one. With 5 items
				// and 3 open, m = 3; a value of "3" meets it and finishes the node.
				int m=(totalItemNum-unFinishedNum+1);
				int n=Integer.parseInt(finishedValue);
				if(m >= n){
					unFinishedNum=1;
				}
			}
		}
		if (unFinishedNum == 1){ //当前活动节点对应的流程分枝全部执行完成
			result[1] = true;
		}
		
        // With no outgoing transitions only slot 1 can be true, so the branch is reported as not
        // finished.
        List activities = activity.getDownTransitions();
        if (null == activities || activities.isEmpty()) {
            return result;
        }
        // Most paths return on the first transition; the loop reaches a later one only when the
        // join or competition test below settles nothing.
        for (int i = 0; i < activities.size(); i++) {
            BPMTransition trans = (BPMTransition) activities.get(i);
            BPMObject object = trans.getTo();
            // A transition with no target ends both node and branch.
            if(object == null) {
                result[0] = true;
                result[1] = true;
                return result;
            }
            BPMAbstractNode nextActivity = (BPMAbstractNode) object;
            //如果下一节点是End  
            if (object instanceof BPMEnd) {
                // 当前流程实例全部结束
                if (unFinishedNum == 1) {
                    result[0] = true;
                    result[1] = true;
                }
                return result;
            }
            // Since && binds tighter than ||, this reads as (join AND-router and last item) or
            // competition mode, so in competition mode this branch is taken whatever the count.
            if(ObjectName.isAndRouterObject(object) && nextActivity.getNodeType().equals(BPMAbstractNode.NodeType.join) && unFinishedNum == 1 || "competition".equals(processMode)) {
                // 根据下一节点的 finishNumber 判断
                if (nextActivity.getFinishMode() == 1
                        || nextActivity.getFinishMode() == 0) {
                    ReadyNode readyActivity = null;
                    if (ObjectName.isAndRouterObject(object)
                            && nextActivity.getNodeType().equals(BPMAbstractNode.NodeType.join)) {
                        // For a join, the branch is finished only when this join and every join
                        // chained directly after it report a finish number of at most 1; slot 1
                        // keeps the value set above.
                        result[0] = isExcuteFinishedJoin(theCase, (BPMAndRouter) nextActivity, context);
                        return result;
                    } else if (readyActivity == null) {
                        BPMActivity nextActivityCast = (BPMActivity) object;
                        // A finish number above 1 and one equal to 1 both mark the branch
                        // finished; 0 or less falls through to the next transition.
                        if (nextActivityCast.getFinishNumber(theCase) > 1) {
                            result[0] = true;
                            return result;
                        } else if (nextActivityCast.getFinishNumber(theCase) == 1) {
                            result[0] = true;
                            return result;
                        }
                    }

                }
            } else {
            	// Any other target, such as an ordinary node outside competition mode or a join
            	// with items still open, finishes the branch only when this item was the last.
            	if (unFinishedNum == 1) {
            		result[0] = true;
            	}
            	return result;
            }
        }
		
		return result;
	}
	
	/**
	 * 指定的当前工作项目（已完成）所在的流程分枝（并发的情况）是否已执行完成
	 *
	 * @param item              当前工作项目（已完成）
	 * @param process           流程定义
	 * @param theCase           流程实例
	 * @param activity           工作项目对应的活动节点
	 * @param context           流程上下文
	 * @return 并发的情况下相应的流程分枝全部执行完成（包含全部归并），返回true，否则返回false
	 * @throws BPMException
	 */
	public boolean isExcuteFinished(WorkItem item, BPMProcess process, BPMCase theCase, BPMAbstractNode activity, WorkflowBpmContext context) throws BPMException {
		int wState = item.getState();
		// State 41 is passed as isReMe, which turns off the early finish from the ratio or
		// head-count policy.
		boolean isReMe = wState == 41 ;
		boolean[] allExecuteFinished = isAllExcuteFinished(item, process, theCase, activity, context,isReMe);
		// Only the branch flag is returned; callers that need the node flag call
		// isAllExcuteFinished directly.
		return allExecuteFinished[0];
	}
	
	
	/**
	 * Returns false only when the comma-separated list has two or more non-blank entries. A blank
	 * or null value gives true, "x," gives true, and "x,,y" gives false; counting stops at the
	 * second entry.
	 */
	private boolean isOneAddition(String addition){
		int j = 0;
		 if(Strings.isNotBlank(addition)){
			String[] additionArr = addition.split(",");
			int i = 0;
			if(null != additionArr){
				for(;i<additionArr.length; i++){
					String additionId = additionArr[i];
					if(Strings.isNotBlank(additionId)){
						j++;
					}
					if(j > 1){
						break;
					}
				}
			}
		}
		if(j > 1){
			return false;
		}
		return true;
	}
	/**
	 * 是否指定的当前工作项目（已完成）所在的本地分枝是否执行完成
	 *
	 * @param item              当前工作项目（已完成）
	 * @param process           流程定义
	 * @return 在本地分枝都执行完成返回true，否则返回false
	 * @throws BPMException
	 */
	public boolean isExcuteFinished(WorkItem item, BPMProcess process) throws BPMException {
		// Case, node and context are derived from the item, which must be a WorkitemInfo because
		// isAllExcuteFinished casts it.
		return isExcuteFinished(item, process, null, null, null);
	}

	/**
	 * Walks a chain of joins: a finish number above 1 means other incoming branches are still
	 * open. Only the first join among the outgoing transitions is followed, and targets that are
	 * not joins do not affect the answer.
	 */
	private boolean isExcuteFinishedJoin(BPMCase theCase, BPMAndRouter join, WorkflowBpmContext context) {
		int finishNumber = join.getFinishNumber(theCase, context);
		//还没有执行完成
		if (finishNumber > 1) {
			return false;
		}
		List<BPMTransition> downs = join.getDownTransitions();
		if (downs != null && ! downs.isEmpty()) {
			for (BPMTransition down : downs) {
				BPMAbstractNode next = down.getTo();
				if (ObjectName.isAndRouterObject(next) && next.getNodeType().equals(BPMAbstractNode.NodeType.join)) {
					// Returns on the first chained join found, so any later transitions of this
					// join are not examined.
					return isExcuteFinishedJoin(theCase, (BPMAndRouter) next, context);
				}
			}
		}
		return true;
	}
	/**
	 * 保持工作项目（一般退回时使用）
	 *
	 * @param workitemRuns     保存在读其他工作项目数据库表中的项目
	 * @throws BPMException
	 */
	public void saveHisWorkitem(List workitemRuns, List workitemHistorys) throws BPMException {
		// Copies each running item into a HisWorkitemDAO and each history item into a
		// HisHistoryWorkitemDAO through clone2, saving each list with one addItems call. Elements
		// must be WorkitemInfo, and null or empty lists are skipped.
		if(workitemRuns != null && !workitemRuns.isEmpty()){
			List hisWorkitemRuns = new ArrayList(workitemRuns.size());
			for(Object object : workitemRuns){
				HisWorkitemDAO workitem = new HisWorkitemDAO();
				((WorkitemInfo)object).clone2(workitem);
				hisWorkitemRuns.add(workitem);
			}
			itemlist.addItems(hisWorkitemRuns);
		}
		if(workitemHistorys  != null && !workitemHistorys.isEmpty()){
			List hisWorkitemHistorys =new ArrayList(workitemHistorys.size());
			for(Object object : workitemHistorys){
				HisHistoryWorkitemDAO workitem = new HisHistoryWorkitemDAO();
				((WorkitemInfo)object).clone2(workitem);
				hisWorkitemHistorys.add(workitem);
			}
			itemlist.addItems(hisWorkitemHistorys);
		}
	}

	/**
	 * 修改指定的工作项目，主要是记录退回和挂起等状态变化
	 *
	 * @param workitem     修改的工作项目
	 * @throws BPMException
	 */
	public void updateWorkItem(WorkitemDAO workitem) throws BPMException {
		// Writes the whole item back through itemlist; callers change the state or action fields
		// before calling.
		itemlist.saveWorkitem(workitem);
	}

	public WorkItem getWorkItemById(String appName, Long subObjectId) throws BPMException {
		// Uses the same running-or-history lookup as getWorkItemInfo, keyed by subObjectId.
		return getWorkItemOrHistory(subObjectId);
	}
	
	/**
	 * 找不到工作项时的占位构造，返回null
	 * @param appName
	 * @param subObjectId
	 * @return
	 */
	private WorkItem createWorkItemForException(String appName, Long subObjectId){
		return null;
	}

	public WorkitemInfo getWorkItemOrHistory(Long itemId) throws BPMException{
		return itemlist.getWorkItemOrHistory(itemId);
	}
	
	
	/**
	 * 流程监控取工作项目日志XML格式
	 *
	 * @param caseId     流程实例ID
	 * @return XML形式的工作项目日志记录
	 * @throws BPMException
	 */
	public String getCaseWorkItemLogXml(String caseId) throws BPMException{
		// Reads the live tables; the two-argument form with true reads the his tables instead.
		return getCaseWorkItemLogXml(caseId,false);
	}
	
	/**
	 * 流程监控取工作项目日志XML格式
	 *
	 * @param caseId     流程实例ID
	 * @param isHistoryFlag  是否从his里取数据 true是his false 否
	 * @return XML形式的工作项目日志记录
	 * @throws BPMException
	 */
	public String getCaseWorkItemLogXml(String caseId,boolean isHistoryFlag) throws BPMException{
		String caseWorkItemLogXml = "";
		List caseitemLogList = null;
		List workItemList= null;
		List historyItemList = null;
		// The id must be numeric and not "", "0" or "-1"; otherwise both lists stay null and the
		// method returns an empty string.
		if(caseId != null && !"".equals(caseId) && !"0".equals(caseId) && !"-1".equals(caseId) && WorkflowUtil.isLong(caseId)){
			long caseIdValue = Long.parseLong(caseId);
			workItemList = itemlist.getWorkItemList(null,Long.valueOf(caseIdValue), null, null,isHistoryFlag);
			historyItemList = itemlist.getHistoryWorkitemList(null, null, null, Long.valueOf(caseIdValue), null, null,isHistoryFlag);
			//日志表中数据获取（明细数据）
			if(workItemList.size() ==0 && historyItemList.size() ==0){
				workItemList =itemlist.getHisWorkItemList(null,caseIdValue, null, 0,isHistoryFlag);
				historyItemList=itemlist.getHisHistoryWorkitemList(null,null, null, Long.valueOf(caseIdValue), null, 0,isHistoryFlag);
			}
		}

		// XML is built only when both lists are present; an item list with empty history still
		// produces a root element.
		if(workItemList !=null && historyItemList !=null ){
			caseitemLogList = new ArrayList(workItemList.size()+historyItemList.size());
			if(null!= workItemList){
				for(int i=0;i<workItemList.size();i++){
					WorkitemInfo workitem = (WorkitemInfo) workItemList.get(i);
					caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
				}
			}
			
			if(null!=historyItemList){
				for(int i=0;i<historyItemList.size();i++){
					WorkitemInfo workitem = (WorkitemInfo) historyItemList.get(i);
					caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
				}
			}

			//排序
			Collections.sort(caseitemLogList,new BPMCaseWorkItemLogSort());
			StringXMLElement rootNode = new StringXMLElement("caseItemLog");
			for(int i=0; i < caseitemLogList.size(); i++){
				BPMCaseWorkItemLog caseLog = (BPMCaseWorkItemLog) caseitemLogList.get(i);
				// Each log appends its own elements under the caseItemLog root.
				caseLog.toXML(rootNode);
			}
			caseWorkItemLogXml = rootNode.toString();
		}
		return caseWorkItemLogXml;
	}

	// 返回 workItemId ->(0)人员id,(1)人员名称,(2)人员登陆名,(3)人员状态,(4)操作状态,(5)是否在阅读状态
	public Map<Long, String[]> getNodeItemsStatus(long caseId, String activityId) throws BPMException{
		Map<Long, String[]> result=new HashMap<Long, String[]>();
		List caseitemLogList = null;
		List workItemList= null;
		List historyItemList = null;
		//运行表中数据获取（明细数据）
		workItemList = itemlist.getWorkItemList(null,Long.valueOf(caseId), activityId, null, null);
		historyItemList = itemlist.getHistoryWorkitemList(null, null, null, Long.valueOf(caseId), activityId, null);
		// When the live tables have nothing for the node, the his tables are read instead.
		if(workItemList.size() ==0 && historyItemList.size() ==0){
			workItemList =itemlist.getWorkItemList(null,Long.valueOf(caseId), activityId, null, null, true);
			historyItemList=itemlist.getHistoryWorkitemList(null,null, null, Long.valueOf(caseId), activityId, null, true);
		}
		if(workItemList !=null && historyItemList !=null ){
			caseitemLogList = new ArrayList(workItemList.size()+historyItemList.size());
			if(null!= workItemList){
				for (int i = 0; i < workItemList.size(); i++) {
					WorkitemInfo workitem = (WorkitemInfo) workItemList.get(i);
						// Items in state 1 are excluded from the status map.
						if(workitem.getState()!=1){
							caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
						}
				}
			}
			if(null!=historyItemList){
				for (int i = 0; i < historyItemList.size(); i++) {
					WorkitemInfo workitem = (WorkitemInfo) historyItemList.get(i);
						if(workitem.getState()!=1){
							caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
						}
				}
			}

			//排序
			Collections.sort(caseitemLogList,new BPMCaseWorkItemLogSort());

			for (int i = 0; i < caseitemLogList.size(); i++) {
				BPMCaseWorkItemLog caseLog = (BPMCaseWorkItemLog) caseitemLogList.get(i);
				caseLog.getNodeId();
				String performerId=caseLog.getPerformer();// 人员id
				String wn=caseLog.getWorkitemName();// 替换代理的名称
				// The result's slots 0, 1 and 2 hold name, state and login name; a null result
				// drops the item.
				String[] info = processOrgManager.getNodePerformerInfo(performerId, wn);
				if(null != info) {
					String performerName=info[0];// 人员名称
					String performerState=info[1];// 人员状态（离职，离岗）
					String performerAccountShortName=info[2];// 人员登陆名
					String actionStateStr = caseLog.getActionState();
					String action = "";
					boolean isPReadStatus = false;// 这个工作项是否在阅读状态的过程中
					// With no stored action state, the action is taken from the detail logs: the
					// last code other than 26 wins, and any 26 sets the reading flag. Logs with
					// codes 26 then 5 give action "5" and reading true.
					if(Strings.isBlank(actionStateStr)){
						List logList=caseLog.getLogList();
						if(logList !=null){
							for (int k = 0; k < logList.size(); k++) {
								WorkItemLog detailLog=(WorkItemLog)logList.get(k);
								int actionState=detailLog.getAction();
								if(actionState == 26) {
									isPReadStatus = true;
								} else {
									action = String.valueOf(actionState);
								}
							}
						}
					}else {
						// Otherwise the comma list is scanned the same way: ",5,26" gives action
						// "5" with reading true, and ",2,27" gives "27".
						String[] actionStateArray = actionStateStr.split(",");
						for (String actionState : actionStateArray) {
							if(null == actionState || "".equals(actionState.trim())){
								continue;
							}
							if("26".equals(actionState.trim())) {
								isPReadStatus = true;
							}else {
								action = actionState;
							}
						}
					}
					// （人员信息，操作状态，是否在阅读状态）
					String[] pInfo={performerId,performerName,performerAccountShortName,performerState,action,String.valueOf(isPReadStatus)};
					result.put(caseLog.getWorkitemId(), pInfo);
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Groups item status arrays by node id in sorted log order and, as a side effect, updates the
	 * per-node status arrays in nodesStatus. Later items can move a node's state further, so the
	 * order of the sort matters.
	 */
	public Map<String, List<String[]>> getNodesItemsStatus(long caseId, Map<String, String[]> nodesStatus) throws BPMException{
		Map<String,List<String[]>> result=new HashMap<String, List<String[]>>();
		List caseitemLogList = null;
		List workItemList= null;
		List historyItemList = null;
		//运行表中数据获取（明细数据）
		workItemList = itemlist.getWorkItemList(null,Long.valueOf(caseId), null, null);
		historyItemList = itemlist.getHistoryWorkitemList(null, null, null, Long.valueOf(caseId), null, null);
		// When the live tables have nothing for the case, the his tables are read instead.
		if(workItemList.size() ==0 && historyItemList.size() ==0){
			workItemList =itemlist.getWorkItemList(null,Long.valueOf(caseId), null, null, true);
			historyItemList=itemlist.getHistoryWorkitemList(null,null, null, Long.valueOf(caseId), null, null, true);
		}
		if(workItemList !=null && historyItemList !=null ){
			caseitemLogList = new ArrayList(workItemList.size()+historyItemList.size());
			if(null!= workItemList){
				for (int i = 0; i < workItemList.size(); i++) {
					WorkitemInfo workitem = (WorkitemInfo) workItemList.get(i);
						// Items in state 1 are excluded, as in getNodeItemsStatus.
						if(workitem.getState()!=1){
							caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
						}
				}
			}
			if(null!=historyItemList){
				for (int i = 0; i < historyItemList.size(); i++) {
					WorkitemInfo workitem = (WorkitemInfo) historyItemList.get(i);
						if(workitem.getState()!=1){
							caseitemLogList.add(new BPMCaseWorkItemLog(workitem));
						}
				}
			}

			//排序
			Collections.sort(caseitemLogList,new BPMCaseWorkItemLogSort());
			
			for (int i = 0; i < caseitemLogList.size(); i++) {
				BPMCaseWorkItemLog caseLog = (BPMCaseWorkItemLog) caseitemLogList.get(i);
				String n=caseLog.getNodeId();		
				String pId=caseLog.getPerformer();// 人员id
				String wn=caseLog.getWorkitemName();// 替换代理的名称
				String[] info = processOrgManager.getNodePerformerInfo(pId, wn);
				if(null != info) {
					String pn=info[0];// 人员名称
					String ps=info[1];// 人员状态（离职，离岗）
					String pa=info[2];// 人员登陆名
					String as = caseLog.getActionState();
					String action = "";
					boolean isPReadStatus = false;// 这个工作项是否在阅读状态的过程中
					if(Strings.isBlank(as)){
						List logList=caseLog.getLogList();
						if(logList !=null){
							for (int k = 0; k < logList.size(); k++) {
								WorkItemLog detailLog=(WorkItemLog)logList.get(k);
								int actionState=detailLog.getAction();
								if(actionState == 26) {
									isPReadStatus = true;
								}else {
									action = String.valueOf(actionState);
								}
								
							}
						}
					}else {
						// As in getNodeItemsStatus, the last non-blank code other than 26 becomes
						// the action, and any 26 sets the reading flag.
						String[] actionStateArray = as.split(",");
						for (String actionState : actionStateArray) {
							if(null == actionState || "".equals(actionState.trim())){
								continue;
							}
							if("26".equals(actionState.trim())) {
								isPReadStatus = true;
							}else {
								action = actionState;
							}
						}
					}
					
					// A node with no entry in nodesStatus starts in state "1" with an empty
					// reading slot.
					String[] nodeStateArr = new String[] {"1", ""};
					if(null != nodesStatus && nodesStatus.get(n) != null){
						// The caller's array is changed in place, so updates show in nodesStatus
						// before the put below.
						nodeStateArr = nodesStatus.get(n);
					}
					String nodeState = nodeStateArr[0];
					// 给该节点的第0个人是否是阅读的状态
					nodeStateArr[1] = String.valueOf(isPReadStatus);
					
					// States move as follows: 2 or 8 with action 22 becomes "22", with 24 becomes
					// "6", and with 5 or 23 becomes "7"; 3 with 27 becomes "27"; 6 with 22 becomes
					// "22"; 22 with 24 becomes "24". The states chain, so a node in "2" whose
					// items act 22 and then 24 ends in "24".
					if(null != nodeState && ("2".equals(nodeState.trim()) || "8".equals(nodeState.trim()))){
						if(!"5".equals(action) && !"23".equals(action)){
							// 流程终止
							if("22".equals(action)){
								nodeStateArr[0] = "22";
							}
							else if("24".equals(action)){
								nodeStateArr[0] = "6";
							}
						}
						//如果一旦有人回退和取回，那么状态为回退/取回状态
						else if("5".equals(action) || "23".equals(action)){
							nodeStateArr[0] = "7";// 回退
							nodeStateArr[1] = String.valueOf(isPReadStatus);
						}//回退
					}
					else if(null != nodeState && "3".equals(nodeState.trim())){
						if("27".equals(action)){
							nodeStateArr[0] = "27";
						}
					}
					//回退状态
					else if(null != nodeState && "6".equals(nodeState.trim())){
						//回退状态 如果这个人终止了，那么节点状态为终止状态
						if("22".equals(action)){
							nodeStateArr[0] = "22";
						}
					}
					//终止状态
					else if(null != nodeState && "22".equals(nodeState.trim())){
						if("24".equals(action)){
							nodeStateArr[0] = "24";
						}
					}
					
                    // A missing setting counts as "enable"; any other value forces the reading
                    // slot to "false". systemConfig must be injected before this is called.
                    String isPublicReadState=systemConfig.get("read_state_enable");
                    isPublicReadState=isPublicReadState==null?"enable":isPublicReadState;
                    isPublicReadState="enable".equals(isPublicReadState)?"true":"false";
                    if("false".equals(isPublicReadState)) {
                    	nodeStateArr[1] = "false";
                    }
					// Without a nodesStatus map the node states are computed but not returned.
					if(null != nodesStatus){
						nodesStatus.put(n, nodeStateArr);
					}
					// Each node's list keeps the performers in sorted log order, as slots of id,
					// name, login name, state, action and reading flag.
					List<String[]> nodeItems = result.get(n);
					if(null == nodeItems){
						nodeItems = new ArrayList<String[]>();
					}// (人员id,人员名称,人员登陆名,人员状态,操作状态,是否在阅读状态)
					String[] pInfo={pId,pn,pa,ps,action,String.valueOf(isPReadStatus)};
					nodeItems.add(pInfo);
					result.put(n, nodeItems);
				}
			}
		}
		return result;
		
	}
	

	//根据caseId和节点List 返回运行中的workitem，没有则返回历史workitem
    public List<WorkItem> getWorItemList(long caseId, List<BPMHumenActivity> childs) throws BPMException{
    	List<WorkItem> childItems=new ArrayList<WorkItem>();
    	// Running items come first; history is read only when no running item matches, and an
    	// empty list comes back when neither table has any.
    	childItems=itemlist.getWorkItemList(Long.valueOf(caseId), childs);
		if(childItems.size()>0){
			return childItems;
		}
		childItems=itemlist.getHistoryWorkItemList(Long.valueOf(caseId), childs);
		if(childItems.size()>0){
			return childItems;
		}
		return childItems;
	}
    
    /**
     * 根据caseId, 节点List ,工作项状态返回工作项List
     */
    public List<WorkItem> getWorItemListByStates(long caseId, List<BPMHumenActivity> childs,Integer[] states) throws BPMException{
    	List<WorkItem> childItems=new ArrayList<WorkItem>();
    	// Same running-then-history fallback as getWorItemList, with the states filter applied to
    	// both queries.
    	childItems=itemlist.getWorkItemList(Long.valueOf(caseId), childs,states);
		if(childItems.size()>0){
			return childItems;
		}
		childItems=itemlist.getHistoryWorkItemList(Long.valueOf(caseId), childs,states);
		if(childItems.size()>0){
			return childItems;
		}
		return childItems;
    }
    
	/**
	 * Builds one item per member, each in state 7 and sharing the batch and itemNum, with sort set
	 * to its position, so 3 members give sort 0, 1 and 2. State 7 is one of the open states
	 * counted in isAllExcuteFinished. Returns the performer id strings and the items in the same
	 * order.
	 */
	@Override
	public Object[] generateWorkItems(List<V3xOrgMember> actorsList, BPMHumenActivity humanActivity, String processId, long caseId, String engineDomain, int itemNum, long batch) throws BPMException {
	
		List<String> actorStr = new ArrayList<String>();
		List<WorkitemDAO> workitems = new ArrayList<WorkitemDAO>();
		for (int i = 0; i < actorsList.size(); i++) {
			WorkitemDAO workitem = new WorkitemDAO();
			// Each item gets its own key from WorkflowUtil.getTableKey.
			workitem.setId(WorkflowUtil.getTableKey());
			workitem.setBatch(batch);
			workitem.setItemNum(itemNum);
			workitem.setActivityId(humanActivity.getId());
			workitem.setCaseId(caseId);
			workitem.setProcessId(processId);
			workitem.setEngineDomain(engineDomain);
			workitem.setPerformer(actorsList.get(i).getId().toString());
			workitem.setState(7);
			// Creation and update dates start equal; getLastDoneWorItem later compares update
			// dates.
			Date date = new Date();
			workitem.setCreateDate(date);
			workitem.setUpdateDate(date);
            workitem.setSort(i);
			// Each new item is passed to Recorder.createItem before being added to the result.
			Recorder.createItem(workitem);
			workitems.add(workitem);
			actorStr.add(workitem.getPerformer());
		}
		Object[] result = new Object[] {actorStr,workitems};
		return result;
	}
	
	@Override
	public void updateHistoryWorkItem(HistoryWorkitemDAO hwdao)
			throws BPMException {
		// Writes the history row back through itemlist.
		itemlist.saveHistoryWorkitem(hwdao);
	}
	@Override
	public void saveWorkitems(List<WorkitemDAO> workitems) throws BPMException {
		// Saves the list in a single addItems call, such as the items built by generateWorkItems.
		itemlist.addItems(workitems);
	}
	@Override
	public void deleteWorkitem(long workitemId,boolean isHistory) throws BPMException {
		itemlist.deleteWorkitem(workitemId,isHistory);
	}
	@Override
	public void deleteWorkitems(List<Long> workitemId,boolean isHistory) throws BPMException {
		itemlist.deleteWorkitems(workitemId,isHistory);
		
	}
	
	/**
	 * 修改指定的工作项目的itemNum
	 *
	 * @param caseId
	 * @param nodeId
	 * @param itemNum
	 * @throws BPMException
	 */
	@Override
	public void updateWorkItem(Long caseId, String nodeId, int itemNum)
			throws BPMException {
		itemlist.updateWorkItem(caseId,nodeId,itemNum);		
	}
	
	@Override
	public void updateWorkItemToRunState(Long workitemId, int state, String actionstate)
			throws BPMException {
		itemlist.updateWorkItemToRunState(workitemId,state,actionstate);		
	}
	@Override
	public List getHistoryWorkitemList(String performer,String processId, Long caseId, String activityId, int state)
			throws BPMException {
		// Reads the his copy of the running table with the given state, then filters by activityId
		// in memory; a blank activityId or a null list returns the query result as is.
		List list = itemlist.getHisWorkItemList(processId, caseId,performer, state,false);
		if(Strings.isBlank(activityId) || list == null){
			return list;
		}
		List result = new ArrayList(list.size());
		for(Object o : list){
			if(activityId.equals(((WorkitemInfo)o).getActivityId())){
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * 获取工作项目列表
	 * @param processId
	 * @param state
	 * @return
	 * @throws BPMException
	 */
	public List<Map<String, String>> getWorkItemList(String processId, int state) throws BPMException{
		// Builds one map per running and history item with its id, node id and name, performer id
		// and, when the member exists, name and login name. Any failure, including a non-numeric
		// performer or an unknown node, is logged and rethrown as a BPMException.
		List<Map<String, String>> resultList = new ArrayList<Map<String,String>>();
		try
		{
			List<WorkItem> runningItems = itemlist.getWorkItemList(processId, state);
			List<WorkItem> historyItems = itemlist.getHistoryWorkItemList(processId, state);
			
			// Continues when either list is present; both null gives an empty result.
			if(null != runningItems || historyItems != null)
			{
				ProcessInRunningDAO processrunning=processManager.getProcessInRunningDAO(processId);
				
				// Without a running process record for the id, the result stays empty.
				if(null != processrunning)
				{
					BPMProcess process=processrunning.getProcess();
					
					if(runningItems != null)
					{
						for(WorkItem workItem : runningItems)
						{
							Map<String, String> map = new HashMap<String, String>();
							
							map.put("id", workItem.getId().toString());
							
							BPMAbstractNode node=process.getActivityById(workItem.getActivityId());
							
							map.put("nodeId", node.getId());
							map.put("nodeName", node.getName());
							
							// Performer ids must parse as long; a parse failure ends up in the
							// catch below.
							Long memberId=Long.parseLong(workItem.getPerformer());
							
							V3xOrgMember member=orgManager.getMemberById(memberId);
							
							if(null != member)
							{				
								map.put("userName", member.getName());
								map.put("userLoginName", member.getLoginName());
							}
							
							map.put("userId", workItem.getPerformer());
							
							resultList.add(map);
						}
					}
					
					if(historyItems != null)
					{
						for(WorkItem workItem : historyItems)
						{
							Map<String, String> map = new HashMap<String, String>();
							
							map.put("id", workItem.getId().toString());
							
							BPMAbstractNode node=process.getActivityById(workItem.getActivityId());
							
							map.put("nodeId", node.getId());
							map.put("nodeName", node.getName());
							
							Long memberId=Long.parseLong(workItem.getPerformer());
							
							V3xOrgMember member=orgManager.getMemberById(memberId);
							
							if(null != member)
							{				
								map.put("userName", member.getName());
								map.put("userLoginName", member.getLoginName());
							}
							
							map.put("userId", workItem.getPerformer());
							
							resultList.add(map);
						}
					}
				}
			}
			
		}catch (Throwable e) {
			logger.error("", e);
			throw new BPMException(e);
		}
		
		return resultList;
	}

	public void setProcessManager(ProcessManager processManager) {
		this.processManager = processManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	@Override
	public void deleteWorkitemsAndHistoryByProcessId(long processId) throws BPMException {
		itemlist.deleteWorkitemsAndHistoryByProcessId(processId);
		
	}
	/**
	 * 返回父活动节点列表中团队成员中最后处理的工作项
	 * @param caseId
	 * @param parentNodes
	 * @return
	 * @throws BPMException
	 */
	public WorkitemInfo getLastDoneWorItem(Long caseId, List<BPMHumenActivity> parentNodes) throws BPMException {
		WorkitemInfo lastDoneWorItem=null;
		for(BPMActivity node : parentNodes) {
			List<WorkitemDAO> workitem = itemlist.getWorkItemList(null, caseId, node.getId(), null, new Integer[]{2});
			if(workitem != null && workitem.size()>0){
				if(workitem !=null&& workitem.size()>0){
					for(WorkitemDAO item : workitem){
						//取消撤销，撤销跳过
						if(item != null && item.getActionState().lastIndexOf(",27")<0){
							if(null==lastDoneWorItem){
								lastDoneWorItem=item;
								continue;
							}
							// after is strict, so with equal update dates the item seen first is
							// kept.
							if(item.getUpdateDate().after(lastDoneWorItem.getUpdateDate())){
								lastDoneWorItem=item;
							}
						}
					}
				}
			}
			List<HistoryWorkitemDAO> hisWorkitem = itemlist.getHistoryWorkitemList(null, null, null, caseId, node.getId(), new Integer[]{2});
			if(hisWorkitem !=null && hisWorkitem.size()>0){
				for(HistoryWorkitemDAO item : hisWorkitem){
					if(item !=null ){
						//取消撤销，撤销跳过
						if(item != null && (item.getActionState().lastIndexOf(",27")>=0)){
							continue;
						}
						// History items compete with running ones under the same strict rule, so a
						// history item with the same date as the current pick does not replace it.
						if(lastDoneWorItem == null || item.getUpdateDate().after(lastDoneWorItem.getUpdateDate())){
							lastDoneWorItem = item;
						}
					}
				}
			}
		}
		return lastDoneWorItem;
	}
}
