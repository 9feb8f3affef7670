/*
 * Concrete placeholder for HumenNodeMatchInterface in which every method returns null or 0, so a
 * subclass overrides only the members it needs. Unless overridden, callers get a null category,
 * type id, name, match result and organization VO, and order 0, and so must be ready for null.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;

import java.util.Map;

/**
 * 抽象和人员相关的一大批功能方法待实现的类！
 *
 */
public class HumenNodeMatchAbstract implements HumenNodeMatchInterface{

	@Override
	public String getCatagory() {
		return null;
	}

	@Override
	public String getTypeId() {
		return null;
	}

	@Override
	public String getTypeName() {
		return null;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String typeId, Map<String, Object> matchData)
			throws BusinessException {
		return null;
	}

	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String typeId, String tableData, Map<String, Object> matchData,
			String extraData) {
		return null;
	}
	
}
