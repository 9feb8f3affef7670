package com.rentedex.ctp.common.datarelation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * The getData methods take a FlipInfo page and the raw parameter map, and return a FlipInfo. Every
 * method here may throw BusinessException.
 */
public interface DataRelationHandler {
	/**
	 * 通过流程模板信息获取
	 * @param fp
	 * @param paramsMap
	 * @return
	 */
	FlipInfo getDataBySendTemplate(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * 通过流程模板信息获取
	 * @param fp
	 * @param paramsMap
	 * @return
	 */
	FlipInfo getDataByDealTemplate(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * 自定义收集数据
	 * @param fp
	 * @param paramsMap
	 * @return
	 */
	FlipInfo getSelfCollData(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * 通过AffairId获取FormMap
	 * @param affair
	 * @param formAppId
	 * @return
	 */
	Map<String, Object> getFormMapByAffairId(CtpAffair affair, Long formAppId)  throws BusinessException;
	/**
	 * 通过流程Id获取项目Id
	 * @param processId
	 * @return
	 */
	Long getProjectIdBySummaryId(Long processId) throws BusinessException;
	/**
	 * The parameter is named objectId, unlike the processId taken by getProjectIdBySummaryId.
	 */
	Long getProjectIdByAffairId(Long objectId) throws BusinessException;
}
