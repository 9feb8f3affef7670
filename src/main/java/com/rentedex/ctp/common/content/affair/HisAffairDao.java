package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffairHis;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 待办事项历史表dao
 */
public interface HisAffairDao {

	/**
	 * 根据条件和分页查询待办历史表
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map params) throws BusinessException;
	
	/**
	 * 根据objectId获取所有待办事项，objectId为空时返回null
	 * @param objectId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffairHis> getALLAffairsList(Long objectId)throws BusinessException;
	
	/**
	 * 获取有效（已发送，已办，待办）的待办事项
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params)throws BusinessException;
}
