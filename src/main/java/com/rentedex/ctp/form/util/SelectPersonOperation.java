/*
 * Converts between org-selector type names and numeric type ids, and uses those ids to look up an
 * organization entity's display name or to expand a selection into a set of ids. Callers turn a
 * type name into an id with changeType, and getNameByTypeIdAndUserId and getUserDomainIDs branch
 * on that id. getTypeByTypeId turns an id back into a name. The OrgManager bean is fetched from
 * AppContext on each call rather than held in a field.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectPersonOperation {
	private static Log log = LogFactory.getLog(SelectPersonOperation.class);
	/**
	 * Only names in this list are accepted by changeType; "Department" and "Department0" both map
	 * to id 1.
	 */
	private static String[] typeNames = new String[] {"Member", "Department", "Team", "Level", "Post", "Account", "Department0", "Department1", "Node", "FormField"};

	private static OrgManager getOrgManager() {
		return (OrgManager) AppContext.getBean("orgManager");
	}
	/**
	 * A null typename throws NullPointerException here, because equals is called on it.
	 */
	private static boolean isIn(String typename) {
		for (int i = 0; i < typeNames.length; i++) {
			if (typename.equals(typeNames[i])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Each name in typeNames matches one branch on the first loop pass, so the loop returns at
	 * once; for example "Department1" gives 6 and "Node" gives 7. Names not in the list raise
	 * BusinessException.
	 */
	public static int changeType(String oldType) throws BusinessException {
		if (isIn(oldType)) {
			for (int i = 0; i < typeNames.length; i++) {
				if ("Member".equals(oldType))
					return 0;
				else if (("Department").equals(oldType) || ("Department0").equals(oldType))
					return 1;
				else if (("Team").equals(oldType))
					return 2;
				else if (("Level").equals(oldType))
					return 3;
				else if (("Post").equals(oldType))
					return 4;
				else if (("Account").equals(oldType))
					return 5;
				else if (("Department1").equals(oldType)) {
					return 6;
				} else if (("Node").equals(oldType)) {
					return 7;
				} else if (("FormField").equals(oldType)) {
					return 8;
				}
			}
				
		}
		else
			throw new BusinessException("该类型没有在选人组件范围内！");
		
		return 0;
	}
	/**
	 * This is not an exact inverse of changeType: id 6 comes back as "Department", which
	 * changeType then maps to 1. Ids outside 0 to 8 give an empty string.
	 */
	public static String getTypeByTypeId(int typeId) {
		if (typeId == 0) {
			return "Member";
		} else if (typeId == 1) {
			return "Department";
		} else if (typeId == 2) {
			return "Team";
		} else if (typeId == 3) {
			return "Level";
		} else if (typeId == 4) {
			return "Post";
		} else if (typeId == 5) {
			return "Account";
		} else if (typeId == 6) {
			return "Department";
		} else if (typeId == 7) {
			return "Node";
		} else if (typeId == 8) {
			return "FormField";
		}
		return "";
	}
	/**
	 * Ids 1 and 6 both look up a department, and ids 7 and 8 find nothing, so they return null, as
	 * does a null userId. Only member lookup errors are logged and swallowed; other lookup errors
	 * propagate to the caller.
	 */
	public static String getNameByTypeIdAndUserId(int typeId, Long userId) throws BusinessException {
		Object o = null;
		if (userId != null) {
			if (typeId == 0) {
				try {
					o = getOrgManager().getMemberById(userId);
				} catch (BusinessException e) {
					log.error(e.getMessage(), e);
				}
			} else if (typeId == 1) {
				o = getOrgManager().getDepartmentById(userId);
			} else if (typeId == 2) {
				o = getOrgManager().getTeamById(userId);
			} else if (typeId == 3) {
				o = getOrgManager().getLevelById(userId);
			} else if (typeId == 4) {
				o = getOrgManager().getPostById(userId);
			} else if (typeId == 5) {
				o = getOrgManager().getAccountById(userId);
			} else if (typeId == 6) {
				o = getOrgManager().getDepartmentById(userId);
			}
			if (o != null) {
				// Every branch that sets o yields an org entity, so the cast holds.
				return FormUtil.getOrgEntityName((V3xOrgEntity) o,getOrgManager());
			}
		}
		return null;
	}
	
	
	/**
	 * Type 0 returns just the given id. Types 1 to 5 ask OrgManager for matching ids under the
	 * virtual account. Type 6 collects the ids of the user's departments. Other types, and any
	 * caught exception, give an empty or partial set.
	 */
	public static Set<Long> getUserDomainIDs(int userType, Long userId) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("OrgManager");
		Set<Long> result = new HashSet<Long>();
		
		try {
			if(userType == 0){
				result.add(userId);
			}else if(userType == 1){
				// A null list leaves the result empty instead of failing.
				List<Long> l = getOrgManager().getUserDomainIDs(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID, "Department");
				if(l != null){
					result.addAll(l);
				}
			}else if(userType == 2){
				List<Long> l = getOrgManager().getUserDomainIDs(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID, "Team");
				if(l != null){
					result.addAll(l);
				}
			}else if(userType == 3){
				List<Long> l = getOrgManager().getUserDomainIDs(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID, "Level");
				
				if(l != null){
					result.addAll(l);
				}
			}else if(userType == 4){
				List<Long> l = getOrgManager().getUserDomainIDs(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID, "Post");
				if(l != null){
					result.addAll(l);
				}
			}else if(userType == 5){
				List<Long> l = getOrgManager().getUserDomainIDs(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID, "Account");
				if(l != null){
					result.addAll(l);
				}
			}else if(userType == 6){
				//查询当前用户的所属部门列表
				List<V3xOrgDepartment> l = getOrgManager().getDepartmentsByUser(userId);
				if(l != null){
					for(V3xOrgDepartment dept : l){
						result.add(dept.getId());
					}
					return result;
				}
				
			}
	
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		
		return result;
	}
}
