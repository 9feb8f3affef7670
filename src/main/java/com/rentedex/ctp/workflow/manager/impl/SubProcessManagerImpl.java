/*
 * Keeps the records that link a main workflow process and node to the sub-processes it launches,
 * and the settings that say which template each node launches. Most methods hand off to the
 * running-record or setting DAO. Several running-record reads ask a second DAO bean from the
 * application context when the first returns nothing and the "fk" plugin is present. Settings
 * lookups drop entries whose target template is gone and fill in their subject from template
 * names. isSubprocessFinished walks the process graph depth-first from a node, and
 * repairtRunningFinishedStatus pages through unfinished running rows and marks those whose
 * sub-case has finished. The DAOs, template manager and case manager arrive through setters and
 * must be set before any call.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.SubProcessRunningDao;
import com.rentedex.ctp.workflow.dao.SubProcessSettingDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;

/**
 * Holds no state of its own beyond the four injected collaborators, so it is shared freely once
 * wired.
 */
public class SubProcessManagerImpl implements SubProcessManager {

	private static final Log log = CtpLogFactory.getLog(SubProcessManagerImpl.class);
	/**
	 * Primary store for running records; every running-record method reads or writes here first.
	 */
	private SubProcessRunningDao subProcessRunningDao;
	/**
	 * Store for the per-node settings; only the setting methods and the delete helpers use it.
	 */
	private SubProcessSettingDao subProcessSettingDao;
	/**
	 * Used to check that a setting's target template still exists and to read template names for
	 * subjects.
	 */
	private ProcessTemplateManager processTemplateManager;
	/**
	 * Only repairtRunningFinishedStatus uses this, to load each sub-case and ask whether it has
	 * finished.
	 */
	private CaseManager caseManager;
	
	public SubProcessRunning getSubProcessRunningById(Long id) throws BPMException {
		return subProcessRunningDao.findById(id);
	}

	public void deleteSubProcessRunning(SubProcessRunning subProcess)
			throws BPMException {
		subProcessRunningDao.delete(subProcess);
	}

	public void saveSubProcessRunning(SubProcessRunning subProcess)
			throws BPMException {
		// A null argument is ignored silently; otherwise the record is wrapped in a one-element
		// list so the list overload's create call does the write.
		if(subProcess!=null){
			List<SubProcessRunning> subProcessList = new ArrayList<SubProcessRunning>();
			subProcessList.add(subProcess);
			saveSubProcessRunning(subProcessList);
		}
	}

	public void updateSubProcessRunning(SubProcessRunning subProcess)
			throws BPMException {
		subProcessRunningDao.update(subProcess);
	}

	public SubProcessSetting getSubProcessSettingById(Long id)
			throws BPMException {
		return subProcessSettingDao.getById(id);
	}

	public void deleteSubProcessSetting(SubProcessSetting subProcess)
			throws BPMException {
		subProcessSettingDao.delete(subProcess);
		
	}

	public void saveSubProcessSetting(SubProcessSetting subProcess)
			throws BPMException {
		// Unlike the running-record version there is no null check, so a null argument reaches
		// create inside the list.
		List<SubProcessSetting> subProcessList = new ArrayList<SubProcessSetting>(1);
		subProcessList.add(subProcess);
		subProcessSettingDao.create(subProcessList);
		
	}

	public void saveSubProcessSetting(List<SubProcessSetting> subProcessList)
			throws BPMException {
		subProcessSettingDao.create(subProcessList);
	}

	public void updateSubProcessSetting(SubProcessSetting subProcess)
			throws BPMException {

		subProcessSettingDao.update(subProcess);
		
	}

	public void updateSubProcessSetting(List<SubProcessSetting> subProcessList)
			throws BPMException {
		subProcessSettingDao.update(subProcessList);
	}

	public Map<Long, SubProcessRunning> getSubProcessRunningMapByTemplateId(
			String templeteId, String nodeId) throws BPMException {
		// Stays null, not an empty map, when nothing matches, so callers must check for null
		// before reading.
		Map<Long, SubProcessRunning> resultMap = null;
		List<SubProcessRunning> subProcessList = getSubProcessRunningListByTemplateId(templeteId, nodeId);
		if(subProcessList != null && subProcessList.size() > 0){
			resultMap = new HashMap<Long, SubProcessRunning>();
			for(SubProcessRunning subp : subProcessList){
				// Keyed by record id; if the same id appeared twice, the later record would
				// replace the earlier one.
				resultMap.put(subp.getId(), subp);
			}
		}
		return resultMap;
	}

	public Map<Long, SubProcessRunning> getSubProcessRunningMapByMainProcessId(
			String mainProcessId, String nodeId) throws BPMException {
		Map<Long, SubProcessRunning> resultMap = null;
		List<SubProcessRunning> subProcessList = getSubProcessRunningListByMainProcessId(mainProcessId, nodeId);
		if(subProcessList != null && subProcessList.size() > 0){
			// Same null-when-empty rule as the template-id map above.
			resultMap = new HashMap<Long, SubProcessRunning>();
			for(SubProcessRunning subp : subProcessList){
				resultMap.put(subp.getId(), subp);
			}
		}
		return resultMap;
	}

	public List<SubProcessRunning> getSubProcessRunningListByTemplateId(
			String templeteId, String nodeId) throws BPMException {
		// Wraps one node id for the list overload; a null nodeId becomes a list holding a single
		// null.
		List<String> nodeIds = new ArrayList<String>();
		nodeIds.add(nodeId);
		return getSubProcessRunningListByTemplateId(templeteId, nodeIds);
	}

	public List<SubProcessRunning> getSubProcessRunningListByTemplateId(
			String templeteId, List<String> nodeIds) throws BPMException {
		return subProcessRunningDao.getSubProcessRunningListByTemplateId(templeteId, nodeIds);
	}

	public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(
			String mainProcessId, String nodeId) throws BPMException {
		List<String> nodeIds = new ArrayList<String>();
		nodeIds.add(nodeId);
		// Defaults the filters to isActivate true and isDelete false, the same as the two-argument
		// list overload.
		return getSubProcessRunningListByMainProcessId(mainProcessId, nodeIds,true,false);
	}

	public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(
			String mainProcessId, List<String> nodeIds) throws BPMException {
		return getSubProcessRunningListByMainProcessId(mainProcessId, nodeIds,true,false);
	}
	
	/**
     * 根据主流程id获取子流程实例列表
     * @param mainProcessId
     * @param nodeIds
     * @param isActivate
     * @param isDelete
     * @return
     * @throws BPMException
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId, List<String> nodeIds,
            Boolean isActivate, Boolean isDelete) throws BPMException {
        List<SubProcessRunning> list = subProcessRunningDao.getSubProcessRunningListByMainProcessId(mainProcessId,
                nodeIds, isActivate, isDelete);
        // Fallback applies only when the primary result is null or empty; the second DAO's result
        // then replaces it outright and is never merged, and it may itself be null or empty.
        if ((list == null || list.size() == 0) && AppContext.hasPlugin("fk")) {
            SubProcessRunningDao subProcessRunningDaoFK = (SubProcessRunningDao) AppContext.getBean("subProcessRunningDaoFK");
            if (subProcessRunningDaoFK != null) {
                list = subProcessRunningDaoFK.getSubProcessRunningListByMainProcessId(mainProcessId, nodeIds, isActivate, isDelete);
            }
        }
        return list;
    }

	@Override
    public List<SubProcessRunning> getSubProcessRunningListBySubProcessId(String subProcessId, Boolean isActivate, Boolean isDelete)
            throws BPMException {
        List<SubProcessRunning> list = subProcessRunningDao.getSubProcessRunningListBySubProcessId(subProcessId, isActivate, isDelete);
        // Same fallback rule as the main-process lookup, keyed by sub-process id instead.
        if ((list == null || list.size() == 0) && AppContext.hasPlugin("fk")) {
            SubProcessRunningDao subProcessRunningDaoFK = (SubProcessRunningDao) AppContext.getBean("subProcessRunningDaoFK");
            if (subProcessRunningDaoFK != null) {
                list = subProcessRunningDaoFK.getSubProcessRunningListBySubProcessId(subProcessId, isActivate, isDelete);
            }
        }
        return list;
    }
    
	public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId,
			String nodeId) throws BPMException {
		List<String> nodeIds = new ArrayList<String>();
		// Wraps one node id and goes through the list overload, so it also gets the "fk" fallback.
		nodeIds.add(nodeId);
		return getFinishedSubProcess(mainProcessId, nodeIds);
	}

	public void saveSubProcessRunning(List<SubProcessRunning> subProcessList)
			throws BPMException {
		subProcessRunningDao.create(subProcessList);
		
	}

	public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(
			String templateId, List<String> nodeIds) throws BPMException {
		List<SubProcessSetting> returnList = new ArrayList<SubProcessSetting>();
		// Long.parseLong throws NumberFormatException on a null or non-numeric templateId; nodeIds
		// may be null, as deleteSubProcessSettingByMainTempleteId passes.
		List<SubProcessSetting> subList =  subProcessSettingDao.getAllSubProcessSettingByTemplateId(Long.parseLong(templateId), nodeIds);
		if (null != subList && subList.size() > 0) {
			for (SubProcessSetting subProcessSetting : subList) {
				// One template lookup per setting; a setting whose target template cannot be found
				// is left out of the result.
				ProcessTemplete subTemplete = processTemplateManager.selectProcessTemplateById(subProcessSetting.getNewflowTempleteId());
				if (null == subTemplete) {
					continue;
				} else {
					returnList.add(subProcessSetting); //都是有效存在的流程模板
				}
			}
			//setSubTempleteTitle
			List<Long> idList = new ArrayList<Long>(returnList.size());
			for (SubProcessSetting sub : returnList) {
				idList.add(sub.getNewflowTempleteId());
			}
			// This second lookup matches templates by their old template id against each setting's
			// target id.
			List<ProcessTemplete> templeteList = processTemplateManager.selectProcessTemplateByOldIdList(idList);
			if (null != templeteList && templeteList.size() > 0) {
				 Map<Long, ProcessTemplete> tempMap = new HashMap<Long, ProcessTemplete>(templeteList.size());
				 for (ProcessTemplete templete : templeteList) {
					// If two templates share one old id, the later one in the list wins the map
					// slot.
					tempMap.put(templete.getOldTemplateId(), templete);
				}
				 for (SubProcessSetting sub : returnList) {
					ProcessTemplete templete =  tempMap.get(sub.getNewflowTempleteId());
					if (null != templete) {
						// Writes onto the setting objects the DAO returned; settings with no
						// matching template keep their earlier subject.
						sub.setSubject(templete.getProcessName());
					}
				}
			}
		}
		// Never null: an empty DAO result or one where every template is missing gives an empty
		// list.
		return returnList;
	}
	
	   
	public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(
			List<Long> templateIdList) throws BPMException {
		// Unlike the string-id overload, this returns the DAO rows unfiltered and without subjects
		// filled in.
		return subProcessSettingDao.getAllSubProcessSettingByTemplateId(templateIdList);
	}

	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(
			String newflowTempleteId) throws BPMException {
		return subProcessSettingDao.getAllSubProcessSettingByNewflowTempleteId(newflowTempleteId);
	}

	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteIdList(
			List<String> newflowTempleteIdList) throws BPMException {
		return subProcessSettingDao.getAllSubProcessSettingByNewflowTempleteIdList(newflowTempleteIdList);
	}

	public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId,
			List<String> nodeIds) throws BPMException {
		List<SubProcessRunning> list = subProcessRunningDao.getFinishedSubProcess(mainProcessId,
                nodeIds);
        // Same replace-not-merge fallback as the other running-record reads.
        if ((list == null || list.size() == 0) && AppContext.hasPlugin("fk")) {
            SubProcessRunningDao subProcessRunningDaoFK = (SubProcessRunningDao) AppContext.getBean("subProcessRunningDaoFK");
            if (subProcessRunningDaoFK != null) {
                list = subProcessRunningDaoFK.getFinishedSubProcess(mainProcessId, nodeIds);
            }
        }
        return list;
	}

	@Override
	public List<SubProcessRunning> getUnfinishedSubProcess(String mainProcessId, List<String> nodeIds) throws BPMException {
		List<SubProcessRunning> list = subProcessRunningDao.getUnfinishedSubProcess(mainProcessId,
                nodeIds);
        // Same fallback rule, for sub-processes not yet finished.
        if ((list == null || list.size() == 0) && AppContext.hasPlugin("fk")) {
            SubProcessRunningDao subProcessRunningDaoFK = (SubProcessRunningDao) AppContext.getBean("subProcessRunningDaoFK");
            if (subProcessRunningDaoFK != null) {
                list = subProcessRunningDaoFK.getUnfinishedSubProcess(mainProcessId, nodeIds);
            }
        }
        return list;
	}
	
	public List<ProcessTemplete> getProcessTemplateList() throws BPMException {
		List<ProcessTemplete> list = processTemplateManager.selectProcessTemplateList();
		
		return list;
	}
	
    public void deleteSubProcessSetting(List<SubProcessSetting> subList) throws BPMException {
    	subProcessSettingDao.deleteSubProcessSetting(subList);
    }
    
    public void deleteSubProcessSettingByMainTempleteId(Long templateId) throws BPMException {
    	//查找mainTempleteId 删除
    	List<SubProcessSetting> subProcessSettingList = getAllSubProcessSettingByTemplateId(String.valueOf(templateId), null);
    	deleteSubProcessSetting(subProcessSettingList);
    }

	public List<ProcessTemplete> getProcessTemplateList(boolean formFlag, Long appId)
			throws BPMException {
		List<ProcessTemplete> list = processTemplateManager.selectProcessTemplateList(formFlag, appId);
		
		return list;
	}

	public SubProcessRunningDao getSubProcessRunningDao() {
		return subProcessRunningDao;
	}

	public void setSubProcessRunningDao(SubProcessRunningDao subProcessRunningDao) {
		this.subProcessRunningDao = subProcessRunningDao;
	}

	public SubProcessSettingDao getSubProcessSettingDao() {
		return subProcessSettingDao;
	}

	public void setSubProcessSettingDao(SubProcessSettingDao subProcessSettingDao) {
		this.subProcessSettingDao = subProcessSettingDao;
	}
	
	public ProcessTemplateManager getProcessTemplateManager() {
		return processTemplateManager;
	}

	public void setProcessTemplateManager(ProcessTemplateManager processTemplateManager) {
		this.processTemplateManager = processTemplateManager;
	}
	
	/**
	 * 判断当前传入的节点是否能结束
	 * @param process 流程模板
	 * @param theCase 事件
	 * @param currentSelectedNode 当前所在节点
	 * @param theEndNode 判断节点是否等于结束节点
	 * @param subProcessNodes 存在子流程的节点
	 * @param passNodes 递归防死循环
	 * @return
	 * @throws BPMException
	 */
	public boolean isSubprocessFinished(BPMProcess process,BPMCase theCase,BPMAbstractNode currentSelectedNode,BPMAbstractNode theEndNode,List<String> subProcessNodes,Set<String> passNodes)throws BPMException{
		// passNodes is shared across the whole recursion and stops cycles: a node seen before
		// counts as not finished for this branch, and the caller's set ends up holding every
		// visited node.
		if(passNodes.contains(currentSelectedNode.getId())){
			return false;
		}
		passNodes.add(currentSelectedNode.getId());
		// A null list is replaced by a local one, so nodes added during this call are not seen by
		// the caller.
		if(null == subProcessNodes){
			subProcessNodes = new ArrayList<String>();
		}
		boolean result = false;
		
		// An end node never counts as finished and is not walked past.
		if(BPMAbstractNode.NodeType.end.equals(currentSelectedNode.getNodeType())) return false;
		
        boolean isInform = ObjectName.isInformObject(currentSelectedNode);
        // Only human nodes that are not inform nodes are checked for state; every other node type
        // just passes the walk on to its successors.
        if(BPMAbstractNode.NodeType.humen.equals(currentSelectedNode.getNodeType()) && !isInform){ // 人工节点
	        // 判断是否正在工作或者工作已经完成
	        boolean isDoing = WorkflowApiUtil.isThisState(theCase, currentSelectedNode.getId(), new int[]{2, 41, 61});
	        boolean isDone = WorkflowApiUtil.isThisState(theCase, currentSelectedNode.getId(), new int[]{3, 4, 6});
	        // 如果正在工作，直接返回false
	        if(isDoing){
	        	// A node still being worked on stops this branch at once, without looking further
	        	// down.
	        	return false;
	        }
	        
	        if(isDone){
	            BPMRentedexPolicy policy = currentSelectedNode.getRentedexPolicy();
	            String nf = policy.getNF();
	            // Only when the node's policy NF value is "1" does a finished sub-process matter;
	            // any other value falls through to the end-node check and recursion.
	            if("1".equals(nf)){
                    boolean isNFFinished = false;
                    // Finished sub-processes are looked up with the process definition's id as the
                    // main process id and this node's id.
                    List<SubProcessRunning> subProcessList = getFinishedSubProcess(process.getId(),currentSelectedNode.getId());
                    if(subProcessList.size() > 0){
                        isNFFinished = true;
                    }
                    if(isNFFinished){// 要求有新流程，并且新流程已经结束
                        // One finished sub-process on any node reached makes the whole walk return
                        // true, whatever other branches hold.
                        return true ;//需要了直接成功
                    }else{//不需要就要判断下是否要加进去subProcessNodes
                    	// A node that needs a sub-process but has none finished is recorded here,
                    	// and the walk goes on below it.
                    	subProcessNodes.add(currentSelectedNode.getId());
                    }
                    
                }
	        }
        }
        // Checked after the node's own evaluation, so a done end-target node with a finished
        // sub-process has already returned true.
        if(currentSelectedNode.getId().equals(theEndNode.getId())){
        	return false;
        }
        //递归处理下面节点
        List<BPMTransition> downs = currentSelectedNode.getDownTransitions();
        // A node with no outgoing transitions ends its branch as not finished.
        if(null == downs) return false;
        for (BPMTransition bpmTransition : downs) {
        	BPMAbstractNode toNode = bpmTransition.getTo();
        	// Branches whose target node is flagged "isDelete" as "true" in the case are skipped.
        	String isDelete = WorkflowApiUtil.getNodeConditionFromCase(theCase,toNode, "isDelete");
        	//如果被移除了，就跳过
        	if("true".equals(isDelete)){
        		continue;
        	}
        	// Depth-first over branches with a short-circuit OR; for A to B to C where only C has
        	// a finished sub-process, C returns true and it passes up through B to A.
        	boolean result1 =isSubprocessFinished(process, theCase, toNode, theEndNode, subProcessNodes, passNodes);
			//只要有一次结束了 就返回结束
			if(result1){
				return true;
			}
		}
		//至此都没有结束
		return result;
	}

	@Override
	public void updateSubprocessRunningFinished(String processId,int state) throws BPMException {
		// Sets the state on the rows for processId; what counts as that process is up to the DAO.
		subProcessRunningDao.updateSubprocessRunningFinished(processId, state);
	}
	
	/**
	 * 是否可以撤销， 有无已结束的子流程（0：能够撤销；-1:不能撤销）
	 * @param mainProcessId
	 * @param nodeIds
	 * @return
	 * @throws BPMException
	 */
	public String[] canCancelSubProcess(String mainProcessId ,List<String> nodeIds)throws BPMException{
		String[] resultArray = null;
		List<SubProcessRunning> finishedSubProcessList = getFinishedSubProcess(mainProcessId, nodeIds);
		// Any finished sub-process blocks cancelling: with two finished rows the result is {"-1",
		// first row's sub-case id}, and with none it is {"0", "1"}.
		if(finishedSubProcessList!= null && finishedSubProcessList.size()>0){
			resultArray = new String[2];
			resultArray[0]="-1";
			// String.valueOf on a null sub-case id gives the text "null".
			resultArray[1]=String.valueOf(finishedSubProcessList.get(0).getSubProcessCaseId());
		}else{
			resultArray = new String[2];
			resultArray[0] = "0";
			resultArray[1]= "1";
		}
		return resultArray;
	}
	
	public SubProcessRunning getAffinedMainflow(String subProcessId)throws BPMException{
		return subProcessRunningDao.getAffinedMainflow(subProcessId);
	}
	
	public boolean isRelateNewflow(String processId,String relativeProcessId)throws BPMException{
		boolean result = subProcessRunningDao.isRelateNewflow(processId,relativeProcessId);
		if(!result){
			// A false from the primary DAO is replaced by the second DAO's answer; a true is never
			// rechecked.
			if(AppContext.hasPlugin("fk")){
				SubProcessRunningDao subProcessRunningDaoFK = (SubProcessRunningDao) AppContext.getBean("subProcessRunningDaoFK");
				result = subProcessRunningDaoFK.isRelateNewflow(processId,relativeProcessId);
			}
		}
		return result;
	}
	
	/**
	 * 查找主流程指定节点下未结束的子流程
	 */
	public List<SubProcessRunning> checkHasNoFinishNewflow(String mainProcessId,List<String> hasNewflowNodeIds)throws BPMException{
		// No "fk" fallback here, unlike the finished and unfinished lookups.
		return subProcessRunningDao.checkHasNoFinishNewflow(mainProcessId,hasNewflowNodeIds);
	}

	public CaseManager getCaseManager() {
		return this.caseManager;
	}
	
	/**
	 * 对已经结束的流程 但是子流程运行表中没有更新结束状态的 此方法用来修复
	 */
	@Override
	public void repairtRunningFinishedStatus() throws BPMException {
		// Every id checked so far, across all pages, so no row's case is loaded twice.
		List<Long> allSubProcessRunningIds = new ArrayList<Long>();
		// Counts the still-unfinished rows already passed over, so the next read starts after
		// them.
		int offset = 0;
		// Each pass reads the next 1000 unfinished rows, skipping those seen that stay unfinished. The
		// loop ends when a read returns nothing, or when every returned row has already been seen.
		while(true) {
			List<SubProcessRunning> allSubProcessRunning = subProcessRunningDao.getSubProcessRunningList(1000, 0, offset);
			if(allSubProcessRunning == null || allSubProcessRunning.isEmpty()) {
				break;
			}
			List<Long> subProcessRunningIds = new ArrayList<Long>();
			boolean hasFoundNewId = false;
			for(SubProcessRunning subProcessRunning : allSubProcessRunning) {
				// Rows seen earlier and still unfinished can come back in a later page; they are
				// skipped here.
				if(allSubProcessRunningIds.contains(subProcessRunning.getId())) {
					continue;
				}
				allSubProcessRunningIds.add(subProcessRunning.getId());
				Long subCaseId = subProcessRunning.getSubProcessCaseId();
				// Rows without a sub-case id are counted as seen but never updated, so they stay
				// unfinished and are passed over by offset.
				if(null != subCaseId) {
					BPMCase theCase =  this.caseManager.getCase(subCaseId);
					// Only rows whose sub-case reports finished are queued; the rest stay
					// unfinished in storage.
					if(theCase.isFinished()) {
						subProcessRunningIds.add(subProcessRunning.getId());
					}
				}
				// Set for any new row, finished or not; a page of only old rows ends the loop.
				hasFoundNewId = true;
			}
			if(!hasFoundNewId) {
				break;
			}
			// For a page of 1000 where 300 rows are marked finished, offset grows by 700.
			if(!subProcessRunningIds.isEmpty()) {
				subProcessRunningDao.updateSubprocessRunningFinished(subProcessRunningIds);
			}
			// Pending updates are written and loaded entities dropped from the session before the
			// next page is read.
			subProcessRunningDao.flushAndClearSession();
			// Rows just marked finished leave the unfinished set, so only the others are skipped.
			offset += allSubProcessRunning.size() - subProcessRunningIds.size();
		}

	}

	public void setCaseManager(CaseManager caseManager) {
		this.caseManager = caseManager;
	}

	@Override
	public List<SubProcessRunning> getSubProcessRunningListByMainOrSubProcessId(String processId, Boolean isActivate, Boolean isDelete) throws BPMException {
		// No "fk" fallback; matches on either side of the link as the DAO defines.
		return subProcessRunningDao.getSubProcessRunningListByMainOrSubProcessId(processId,isActivate,isDelete);
	}

	@Override
	public void deleteSubProcessSettingByTemplateIds(List<Long> tempalteIds) throws BPMException {
		// Returns without touching the DAO when Strings.isEmpty reports the id list empty.
		if(Strings.isEmpty(tempalteIds)) return;
		this.subProcessSettingDao.deleteSubProcessSettingByTemplateIds(tempalteIds);
	}
	
}
