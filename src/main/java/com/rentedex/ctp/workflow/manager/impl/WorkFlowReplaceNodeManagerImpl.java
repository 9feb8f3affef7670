/*
 * Replaces chosen old elements in stored process-template workflows with one new element, and
 * finds the templates that contain those elements. saveRepalceNodeList parses each template's
 * workflow XML into a BPMProcess and runs node and branch replacement on it. It writes the XML
 * back, does the same for the latest history versions, and saves everything in one update. It then
 * writes app logs, an optional member-leave log, and modify stamps on the changed templates.
 * getNeedRepalceTemplateList queries templates by application category. For collaboration
 * templates with a given member, it keeps only those whose category, or that category's root found
 * by findRootParent, is authorized for that member. The four managers are injected through
 * setters.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveClearItemInterface;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.util.WorkFlowNodeReplaceUtil;
import com.rentedex.ctp.workflow.vo.WorkflowReplaceNodeVO;
import com.rentedex.ctp.workflow.vo.WorkflowReplaceVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMProcess;

import org.apache.commons.logging.Log;

public class WorkFlowReplaceNodeManagerImpl implements WorkFlowReplaceNodeManager {
	
	/**
	 * Loads and saves process templates, and runs the category-based template queries.
	 */
	private ProcessTemplateManager processTemplateManager;
	
	/**
	 * Finds history workflow ids, template categories and CtpTemplate rows, and stamps their
	 * modify data.
	 */
	private TemplateManager templateManager;

	private AppLogManager appLogManager;
	/**
	 * Used only when the replacement was opened from the member-leave flow.
	 */
	private MemberLeaveManager memberLeaveManager;
	
	private static final Log logger = CtpLogFactory.getLog(WorkFlowReplaceNodeManagerImpl.class);
	/**
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager#saveRepalceNodeList(java.lang.String, com.rentedex.ctp.common.authenticate.domain.User, java.util.List, com.rentedex.ctp.workflow.vo.WorkflowReplaceVO)
	 */
	@Override
	public int saveRepalceNodeList(String appName, User user, List<Long> templateIdList, WorkflowReplaceVO vo)  throws BPMException {
		// Counts only primary templates whose nodes or branches changed; history versions never
		// add to it.
		int count = 0;
		// An empty or null id list returns 0 before any storage access.
		if(templateIdList == null || templateIdList.size() == 0){
			return count;
		}
		// vo itself must not be null; no old elements or no new element also returns 0 untouched.
		if(vo.getOldEleList() == null || vo.getOldEleList().size() == 0 || vo.getNewEle() == null){
			return count;
		}
		// 处理主版本
		List<ProcessTemplete> templateList = processTemplateManager.selectProcessTemplateByIdList(templateIdList);
		if(templateList != null && templateList.size() > 0){
			// Collaboration is the default log action. "simulation" also switches appName to the
			// form category name, so replaceBranch below sees "form".
			AppLogAction appLogAction = AppLogAction.Coll_Workflow_Replace_Node;
			if("form".equals(appName)){
				appLogAction = AppLogAction.Form_Workflow_Replace_Node;
			}else if("simulation".equals(appName)){
				appLogAction = AppLogAction.Form_Simulation_Workflow_Replace_Node;
				appName = ApplicationCategoryEnum.form.name();
			}else if("edoc".equals(appName)){
				appLogAction = AppLogAction.Edoc_Workflow_Replace_Node;
			}

			List<String[]> logParams = new ArrayList<String[]>(templateList.size());	
			List<Long> changeIds = new ArrayList<Long>();
			List<String> templateName = new ArrayList<String>();
			// Names of every loaded template are collected, changed or not, for the member-leave
			// log.
			for (ProcessTemplete template : templateList) {
				templateName.add(template.getProcessName());
				BPMProcess process = BPMProcess.fromXML(template.getWorkflow());
				if(process != null){
					// Both results are held in separate variables so that replaceBranch always
					// runs; `replaceNode(...) || replaceBranch(...)` would skip it whenever node
					// replacement succeeded.
					boolean result1 = WorkFlowNodeReplaceUtil.replaceNode(process, vo);
					boolean result2 = WorkFlowNodeReplaceUtil.replaceBranch(appName, template.getId().toString(), process, vo);
					if(result1 || result2){
						String[] logParam = new String[4];
						logParam[0] = user.getName();
						logParam[1] = template.getProcessName();
						// The log names only the first old element, even when several were
						// replaced.
						logParam[2] = vo.getOldEleList().get(0).getEleName();
						logParam[3] = vo.getNewEle().getEleName();
						logParams.add(logParam);
						changeIds.add(template.getId());
						count++;						
					}
					// The XML is written back even when neither replacement changed anything, so
					// every parsed template is saved re-serialized.
					template.setWorkflow(process.toXML(null, true));
				}
			}
			//处理历史版本
			List<Long> historyWorkflowIds = templateManager.getMaxVersionWorkflowIdByTemplateWorkflowIds(templateIdList);
			if(Strings.isNotEmpty(historyWorkflowIds)){
				List<ProcessTemplete> historyTemplateList = processTemplateManager.selectProcessTemplateByIdList(historyWorkflowIds);
				if(Strings.isNotEmpty(historyTemplateList)){
					for (ProcessTemplete processTemplete : historyTemplateList) {
						BPMProcess process = BPMProcess.fromXML(processTemplete.getWorkflow());
						if(process != null){
							// Results are ignored: history versions add nothing to count, logs or
							// changeIds.
							WorkFlowNodeReplaceUtil.replaceNode(process, vo);
							WorkFlowNodeReplaceUtil.replaceBranch(appName, processTemplete.getId().toString(), process, vo);	
							processTemplete.setWorkflow(process.toXML(null, true));
							// Appending to templateList lets the single update below save
							// primaries and history together; the list returned by
							// selectProcessTemplateByIdList must therefore accept adds.
							templateList.add(processTemplete);
						}
					}
				}
			}
			// Saves every template in the list, and the log call runs even when logParams is
			// empty.
			processTemplateManager.updateProcessTemplate(templateList);
			appLogManager.insertLogs(user, appLogAction, logParams);
			//更新数据成功后，开始记录日志
			if("MemberLeave".equals(vo.getOpenFrom()) && Strings.isNotEmpty(templateName)){
				try{
					Long oldMemberId =null, newMemberId = null;
					List<WorkflowReplaceNodeVO> oldNode = vo.getOldEleList();
					WorkflowReplaceNodeVO newNode = vo.getNewEle();
					if(Strings.isNotEmpty(oldNode) && newNode != null){
						// Element ids are parsed with Long.valueOf; the first old element stands
						// for the leaving member.
						oldMemberId = Long.valueOf(oldNode.get(0).getEleId());
						
						newMemberId = Long.valueOf(newNode.getEleId());
					}
					if(oldMemberId != null && newMemberId != null){
						// Template names are joined with commas, e.g. "Leave,Expense".
						memberLeaveManager.saveLog(oldMemberId, newMemberId, Strings.join(templateName, ","), MemberLeaveClearItemInterface.Category.process.name());
					}
				}catch(BusinessException e){
					// A failed leave log is only logged; the workflow updates already saved stay
					// in place.
					logger.error("", e);
				}
			}
			// Only the CtpTemplate rows behind changed workflows get the current time and the
			// user's id.
			if(count > 0){
				Date current = new Date();
				try {
					List<CtpTemplate> ctpts = templateManager.getCtpTemplateByWorkFlowIds(changeIds);
					List<Long> templateIds = new ArrayList<>();
					if(ctpts != null && ctpts.size()>0){
						for (CtpTemplate t : ctpts) {
							templateIds.add(t.getId());
						}
						templateManager.updateTemplates(current, user.getId(), templateIds);
					}
				} catch (BusinessException e) {}
			}
		}
		// Returns 0 as well when no template was found for the ids.
		return count;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager#getNeedRepalceTemplateList(java.lang.Long, java.lang.Long, java.lang.Long, com.rentedex.ctp.workflow.vo.WorkflowReplaceVO, com.rentedex.ctp.common.constants.ApplicationCategoryEnum[])
	 */
	@Override
	public List<CtpTemplateVO> getNeedRepalceTemplateList(Long currentUserId, Long memberId, Long accountId, WorkflowReplaceVO vo, ApplicationCategoryEnum... types) throws BPMException {
		// vo.getOldEleList() is iterated without a null check, so it must be non-null here.
		List<String> ids = new ArrayList<String>();
		for (WorkflowReplaceNodeVO temp : vo.getOldEleList()) {
			ids.add(temp.getEleId());
		}
		List<CtpTemplateVO> resultList = new ArrayList<CtpTemplateVO>();
		try {
			List<ApplicationCategoryEnum> otherTypes = null;
			// With types, collaboration, form and every other category are queried separately;
			// with none, one query without a category runs.
			if (types != null && types.length > 0) {
				otherTypes = new ArrayList<ApplicationCategoryEnum>();
				boolean hasColl = false;
				boolean hasForm = false;
				for (ApplicationCategoryEnum type : types) {
					if (ApplicationCategoryEnum.collaboration.equals(type)) {
						hasColl = true;
					} else if (ApplicationCategoryEnum.form.equals(type)) {
						hasForm = true;
					} else {
						otherTypes.add(type);
					}
				}

				// Only the form query passes memberId; the others pass null. Results are ordered
				// form, then collaboration, then other types.
				if (hasForm) {
					List<CtpTemplateVO> formResultList = processTemplateManager
							.getCtpTemplateByOrgIdsAndCategory(currentUserId, false, memberId, accountId, ids, Boolean.valueOf(vo.getFlag()), ApplicationCategoryEnum.form);
					if (Strings.isNotEmpty(formResultList)) {
						resultList.addAll(formResultList);
					}
				}
				if (hasColl) {
					List<CtpTemplateVO> collaborationResultList = processTemplateManager
							.getCtpTemplateByOrgIdsAndCategory(currentUserId, false, null, accountId, ids, Boolean.valueOf(vo.getFlag()), ApplicationCategoryEnum.collaboration);
					
					// collStart marks where collaboration results begin, so they can be swapped
					// for a filtered subset below.
					int collStart = resultList.size();
					if (Strings.isNotEmpty(collaborationResultList)) {
						resultList.addAll(collaborationResultList);
					}
					//指定了人员时，按模板分类的授权过滤结果
					if(memberId != null){
						// Loads all template auths. authMap keys are the module ids that have an
						// auth entry for memberId; here these are category ids.
						List<CtpTemplateAuth> allAuths = processTemplateManager.getCtpTemplateAuths(null, -1);
						// With no auths at all, no filtering happens and every collaboration
						// result is kept.
						if (allAuths != null && allAuths.size() > 0) {
							Map<Long, Boolean> authMap = new HashMap<Long, Boolean>(allAuths.size());
							for (CtpTemplateAuth auto : allAuths) {
								if (auto.getAuthId().equals(memberId)) {
									authMap.put(auto.getModuleId(), Boolean.TRUE);
								}
							}
							// 查询单位下的协同模板分类
							List<CtpTemplateCategory> categorys = templateManager
									.getCategorys(accountId,ModuleType.collaboration);
							//遍历节点，查询每个节点的根节点是否有权限；如果有权限，把自己也加入授权表
							if (categorys != null && categorys.size() > 0) {
								for (CtpTemplateCategory c : categorys) {
									// A category is treated as authorized when its root is. E.g.
									// category 500 with parent 300, where 300's parent id is 5:
									// the root is 300, so if 300 is in authMap, 500 is added.
									CtpTemplateCategory croot = findRootParent(c);
									Boolean result = authMap.get(croot.getId());
									if (result != null) {
										authMap.put(c.getId(), Boolean.TRUE);
									}
								}
							}
							List<CtpTemplateVO> oldResultList = collaborationResultList;
							// Keeps only the form part; the copy detaches it from the subList view
							// before later adds.
							resultList = new ArrayList<CtpTemplateVO>(resultList.subList(0, collStart));
							if (oldResultList != null && oldResultList.size() > 0) {
								//遍历模板，如果有权限，就能添加进去
								for(CtpTemplateVO temp: oldResultList){
									// Collaboration templates stay only if their category is
									// authorized.
									if (authMap.get(temp.getCategoryId()) != null) {
										resultList.add(temp);
									}
								}
							}
						}
					}
				}
				if (Strings.isNotEmpty(otherTypes)) {
					// All other categories are passed to one query as an array.
					ApplicationCategoryEnum[] otherTypeArray = new ApplicationCategoryEnum[otherTypes.size()];
					List<CtpTemplateVO> otherResultList = processTemplateManager
							.getCtpTemplateByOrgIdsAndCategory(currentUserId, false, null, accountId, ids, Boolean.valueOf(vo.getFlag()), otherTypes.toArray(otherTypeArray));
					if (Strings.isNotEmpty(otherResultList)) {
						resultList.addAll(otherResultList);
					}
				}
			} else {
				List<CtpTemplateVO> otherResultList = processTemplateManager
						.getCtpTemplateByOrgIdsAndCategory(currentUserId, false, null, accountId, ids, Boolean.valueOf(vo.getFlag()));
				if (Strings.isNotEmpty(otherResultList)) {
					resultList.addAll(otherResultList);
				}
			}
			
		} catch (BusinessException e) {
			// Category-query failures surface as BPMException.
			throw new BPMException(e);
		}
		return resultList;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager#updateFormModifyTime(java.lang.Long, java.util.Date)
	 */
	@Override
	public void updateFormModifyTime(Long formId, Date date) throws BPMException {
		// A null id or date does nothing; otherwise it delegates with a one-element list.
		if(formId != null && date != null){
			List<Long> formIds = new ArrayList<Long>(1);
			formIds.add(formId);
			updateFormModifyTime(formIds, date);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager#updateFormModifyTime(java.util.List, java.util.Date)
	 */
	@Override
	public void updateFormModifyTime(List<Long> formIds, Date date) throws BPMException {
		// Skipping an empty list avoids running the bulk HQL with an empty IN clause.
		if(formIds != null && formIds.size() > 0 && date != null){
			String hql = "update FormDefinition fd set fd.modifyTime =:modifyTime  where fd.id in(:formIds)";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("modifyTime", date);
			params.put("formIds", formIds);
			DBAgent.bulkUpdate(hql, params);
		}
	}
	
	/**
	 * 递归寻找根节点
	 * @param ctpTemplateCategory
	 * @return
	 * @throws BusinessException
	 */
	public CtpTemplateCategory findRootParent(CtpTemplateCategory ctpTemplateCategory) throws BusinessException{
		if(ctpTemplateCategory == null){
			return null;
		}
		// && binds tighter than ||, so this reads: parent null, OR parent id between 1 and 99.
		// Such a category is the root; a parent id of 0, a negative one or one of 100 or more
		// makes it climb further.
		if(ctpTemplateCategory.getParentId() == null || ctpTemplateCategory.getParentId() > 0 && ctpTemplateCategory.getParentId() < 100L){
			return ctpTemplateCategory;
		}else{
			// The parent is loaded through templateManager. A null lookup ends the recursion with
			// null, which the caller at the croot lookup dereferences.
			return findRootParent(templateManager.getCtpTemplateCategory(ctpTemplateCategory.getParentId()));
		}
	}

	public ProcessTemplateManager getProcessTemplateManager() {
		return processTemplateManager;
	}

	public void setProcessTemplateManager(ProcessTemplateManager processTemplateManager) {
		this.processTemplateManager = processTemplateManager;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public AppLogManager getAppLogManager() {
		return appLogManager;
	}
	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	/**
	 * Has no getter; it is read only inside saveRepalceNodeList.
	 */
	public void setMemberLeaveManager(MemberLeaveManager memberLeaveManager) {
		this.memberLeaveManager = memberLeaveManager;
	}
}
