package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * The affairs (to-do, done, sent and tracked items of each user) of the workflow modules. It is the
 * affair manager of com.rentedex.ctp.common.content.affair with the queries that the newer callers
 * use.
 */
public interface AffairManager extends com.rentedex.ctp.common.content.affair.AffairManager {

	/** The affairs of the object (summary) objectId in the state state. */
	public List<CtpAffair> getAffairs(Long objectId, StateEnum state) throws BusinessException;

	/** The affairs of the object objectId in any of the states. */
	public List<CtpAffair> getAffairs(Long objectId, List<StateEnum> states) throws BusinessException;

	/** The affairs matching conditions (property name to value), a page of them when flipInfo is given. */
	public List<CtpAffair> getByConditions(FlipInfo flipInfo, Map conditions) throws BusinessException;

	/** The affairs of the object that are not deleted. */
	public List<CtpAffair> getValidAffairs(ApplicationCategoryEnum app, Long objectId) throws BusinessException;

	public List<CtpAffair> getAffairsByObjectIdAndNodeId(Long objectId, Long activityId) throws BusinessException;

	public String getSuperviseDataCount4OverDue(Map<String, String> params) throws BusinessException;

	public Map<String, String> getOverdueOrDaysOverdueMap(Map<String, Object> params) throws BusinessException;

	public FlipInfo getOverDueSuperviseAffairList4Col(FlipInfo flipInfo, Map params) throws BusinessException;

	public FlipInfo selectPageWorkflowDataByCondition(FlipInfo flipInfo, Map params) throws BusinessException;

	public List getAffairDetailsBygorup(Map params) throws BusinessException;
}
