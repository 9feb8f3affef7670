/*
 * Contract for a node matcher. It exposes identity (category, type id, name and order) and two
 * lookups keyed by type id: one returns matched users from a match-data map and may throw
 * BusinessException, the other returns an organization VO from table data.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;

import java.util.Map;

public interface HumenNodeMatchInterface {

	public String getCatagory();// 类别ID（当typeId为null时，使用该类别管理下的全部功能）
	public String getTypeId();
	public String getTypeName();
	public int getOrder();

	public WorkflowNodeUsersMatchResult getMatchedUsers(String typeId, Map<String, Object> matchData)
			throws BusinessException;

	public WorkflowOrgnazitionVO findMatchedOrgVo(String typeId, String tableData, Map<String, Object> matchData,
			String extraData);

}
