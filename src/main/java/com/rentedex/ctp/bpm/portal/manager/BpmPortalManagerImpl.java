/*
 * Supplies the process-management portal with menus, menu flags and indicator counts.
 * getMenusOfMember narrows the member's privilege menus to the children of one parent and sorts
 * them. menuControl then prunes that list in place and returns string flags, adding role-based
 * flags from OrgManager and the user's resource codes. getColQuotaForSection reads managerType and
 * quotaType from a caller's map and routes to the supervise, affair or workflow managers. It
 * returns a single count or an overdue pair. All collaborators are injected through setters.
 */
package com.rentedex.ctp.bpm.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.common.workflowmanage.manager.WorkflowManageManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BpmPortalManagerImpl implements BpmPortalManager {

	private final static Log LOGGER = LogFactory.getLog(BpmPortalManagerImpl.class);

	/**
	 * Parent id that selects the process-management menus out of the member's full menu list.
	 */
	private static final Long BPM_MENU_PATENTID = -4751259066364441679L;

	private PrivilegeManager privilegeManager;

	private OrgManager orgManager;

	private AffairManager affairManager;

	private SuperviseManager superviseManager;

	private WorkflowManageManager workflowManageManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setPrivilegeManager(PrivilegeManager privilegeManager) {
		this.privilegeManager = privilegeManager;
	}

	public AffairManager getAffairManager() {
		return affairManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}

	public SuperviseManager getSuperviseManager() {
		return superviseManager;
	}

	public void setSuperviseManager(SuperviseManager superviseManager) {
		this.superviseManager = superviseManager;
	}

	public WorkflowManageManager getWorkflowManageManager() {
		return workflowManageManager;
	}

	public void setWorkflowManageManager(WorkflowManageManager workflowManageManager) {
		this.workflowManageManager = workflowManageManager;
	}

	public List<PrivMenuBO> getMenusOfMember(User user) throws BusinessException {

		// Fetches every menu the member may use in the current account. The loop keeps only direct
		// children of BPM_MENU_PATENTID and skips null entries.
		List<PrivMenuBO> allMenu = privilegeManager.getMenusOfMember(user.getId(), AppContext.currentAccountId());

		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();

		for (PrivMenuBO bo : allMenu) {
			if (bo != null && BPM_MENU_PATENTID.equals(bo.getParentId())) {
				result.add(bo);
			}
		}
		// Sorts ascending by sort id. For sort ids 5 and 2 the comparator returns 3, so the menu
		// with id 2 comes first.
		Collections.sort(result, new Comparator<PrivMenuBO>() {
			public int compare(PrivMenuBO o1, PrivMenuBO o2) {
				return o1.getSortid().intValue() - o2.getSortid().intValue();
			}
		});
		return result;
	}

	/**
	 * Entries with the resource codes F01_colltemplate, F01_processAssets or F01_supervise are
	 * taken out of the list and set their flag. T03_cooperation_work is taken out with no flag.
	 * All other entries are kept in their original order. The passed list must be mutable, because
	 * it is cleared and refilled.
	 */
	public Map<String, String> menuControl(List<PrivMenuBO> menus) {

		Map<String, String> showMenuFlag = new HashMap<String, String>();

		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();

		Boolean showColltemplate = false;

		Boolean showProcessAssets = false;

		Boolean showSupervise = false;

		for (PrivMenuBO bo : menus) {

			if ("F01_colltemplate".equals(bo.getResourceCode())) {

				showColltemplate = true;

				continue;

			} else if ("F01_processAssets".equals(bo.getResourceCode())) {

				showProcessAssets = true;

				continue;

			} else if ("F01_supervise".equals(bo.getResourceCode())) {

				showSupervise = true;

				continue;

			} else if ("T03_cooperation_work".equals(bo.getResourceCode())) {

				continue;
			}
			result.add(bo);
		}
		menus.clear();
		menus.addAll(result);
		// These three flags are stored as the strings true or false, so their keys are always
		// present.
		showMenuFlag.put("showColltemplate", String.valueOf(showColltemplate));
		showMenuFlag.put("showProcessAssets", String.valueOf(showProcessAssets));
		showMenuFlag.put("showSupervise", String.valueOf(showSupervise));
		// The remaining flags are put only when true; for them, an absent key is how the map says
		// false.
		User user = AppContext.getCurrentUser();
		boolean isCap4FormAdmin = false;
		// A failed role lookup is logged and counted as not holding the role, so the menu stays
		// hidden instead of the request failing.
		try {
			isCap4FormAdmin = orgManager.isRole(user.getId(), AppContext.currentAccountId(),
					OrgConstants.Role_NAME.BusinessDesigner.name(), new OrgConstants.MemberPostType[0]);
		} catch (BusinessException e) {
			LOGGER.error("获取人员角色异常", e);
		}
		if (isCap4FormAdmin) {
			showMenuFlag.put("showFormMenu", "true");
		}
		boolean isCap3FormAdmin = false;
		try {
			isCap3FormAdmin = orgManager.isRole(user.getId(), AppContext.currentAccountId(),
					OrgConstants.Role_NAME.FormAdmin.name(), new OrgConstants.MemberPostType[0]);
		} catch (BusinessException e) {
			LOGGER.error("获取人员角色异常", e);
		}
		// The simulation menu shows for either the BusinessDesigner or the FormAdmin role.
		if (isCap4FormAdmin || isCap3FormAdmin) {
			showMenuFlag.put("showSimulationMenu", "true");
		}
		// The performance menu depends on the user's own resource code, not on the filtered menu
		// list.
		if (user.hasResourceCode("F08_wfanalysis")) {
			showMenuFlag.put("showPerformanceMenu", "true");
		}

		return showMenuFlag;
	}

	/**
	 * 根据操作类型managerType和指标type获取相应指标值
	 */
	public String getColQuotaForSection(Map<String, Object> map) {
		// When quotaType is all, the method returns one count, null when a manager call throws, or
		// 0 for an unrecognised managerType. Any other quotaType returns an overdue pair.
		Long userId = AppContext.currentUserId();
		// String.valueOf turns a missing key into the text null, which matches none of the
		// branches below.
		String managerType = String.valueOf(map.get("managerType"));
		String quotaType = String.valueOf(map.get("quotaType"));
		//获取全部
		if ("all".equals(quotaType)) {
			//获取我督办的数量
			if ("mySupervise".equals(managerType)) {//督办
				try {
					// Adds entityType to the caller's map before passing it on, so the caller sees
					// this change.
					map.put("entityType", SuperviseEnum.EntityType.summary.ordinal());
					String allQuota = superviseManager.getSuperviseCount4App(map);
					return String.valueOf(allQuota);
				} catch (BusinessException e) {
					LOGGER.error("获取我督办的全部数量指标数据异常", e);
					return null;
				}
			} else if ("deptAdmin".equals(managerType)) {//本部门数量
				try {
					// Only managerType and a fixed operationType of template reach the affair
					// count; the rest of the caller's map is not passed.
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("managerType", managerType);
					dataMap.put("operationType", "template");
					return affairManager.getSuperviseDataCount4OverDue(dataMap);
				} catch (BusinessException e) {
					LOGGER.error("获取我本部门的全部数量指标数据异常", e);
					return null;
				}
			} else if ("formAdmin".equals(managerType)) {//我管理的
				try {
					// Counts the templates the current user manages, through the collaboration
					// module's workflow handler.
					WorkflowManageHandler handler = workflowManageManager.getWorkflowManageHandler(ModuleType.collaboration);
					return handler.getMyManagerTemplateCount();
				} catch (BusinessException e) {
					LOGGER.error("获取我管理的模板的全部数量指标数据异常", e);
					return null;
				}
			}
			// Reached for an all quota whose managerType is not one of the three above.
			return "0";
		} else {
			Map<String, String> countMap = new HashMap<String, String>();

			try {
				// Writes the current user id into the caller's map as a string before the query.
				map.put("userId", String.valueOf(userId));
				countMap = affairManager.getOverdueOrDaysOverdueMap(map);
			} catch (BusinessException e) {
				// On failure countMap stays empty, so the result falls back to 0,0 instead of
				// null.
				LOGGER.error("获取指标数据异常", e);
			}
			// Builds the result as overdue,sevenDayOverdue, with blank values replaced by 0. For
			// example, overdue 3 with a blank sevenDayOverdue gives 3,0, and values 4 and 1 give
			// 4,1.
			String countStr = "0";
			String overdueQuota = countMap.get("overdue");
			if (Strings.isNotBlank(overdueQuota)) {
				countStr = overdueQuota;
			}
			String daysOverDueQuota = countMap.get("sevenDayOverdue");
			if (Strings.isNotBlank(daysOverDueQuota)) {
				countStr = countStr + "," + daysOverDueQuota;
			} else {
				countStr = countStr + "," + "0";
			}
			return countStr;
		}
	}
}
