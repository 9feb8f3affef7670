package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;

import java.util.List;

/**
 * Single-object and List overloads share names: saveReportTemplateAuth, deleteReportTemplateAuths
 * and getReportTemplateAuths. Passing a bare null as the first argument is ambiguous and will not
 * compile, so cast it or use a typed variable. getReportTemplateAuths(ReportTemplate) returns a
 * two-element String array rather than entities. In the implementation here, the list lookup and
 * the authId lookup return null, not an empty list, on missing input.
 */
public interface RentedexReportTemplateAuthManager {
	/**
	 * 保存单个授权对象
	 * 
	 * @param reportTemplateAuth
	 * @throws BusinessException
	 */
	void saveReportTemplateAuth(ReportTemplateAuth reportTemplateAuth) throws BusinessException;

	/**
	 * 保存多个个授权对象
	 * 
	 * @param authInfo
	 * @throws BusinessException
	 */
	void saveReportTemplateAuth(List<ReportTemplateAuth> authInfo) throws BusinessException;

	/**
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @param orgAccountId
	 * @return
	 * @throws BusinessException
	 */
	List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType, Long orgAccountId)
			throws BusinessException;

	/**
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @return
	 * @throws BusinessException
	 */
	List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException;

	/**
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @throws BusinessException
	 */
	void deleteReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException;

	/**
	 * 
	 * @param moduleIds
	 * @param moduleType
	 * @throws BusinessException
	 */
	void deleteReportTemplateAuths(List<Long> moduleIds, Integer moduleType) throws BusinessException;

	/**
	 * 
	 * @param reportTemplate
	 * @return
	 * @throws BusinessException
	 */
	String[] getReportTemplateAuths(ReportTemplate reportTemplate) throws BusinessException;

	/**
	 * 根据模板ID集合和模块类型获取对应的授权
	 * 
	 * @param moduleIds
	 *            ID集合
	 * @param moduleType
	 * @return
	 * @throws BusinessException
	 */
	List<ReportTemplateAuth> getReportTemplateAuths(List<Long> moduleIds, Integer moduleType) throws BusinessException;

	/**
	 * 
	 * @param authId
	 * @param moduleType
	 * @throws BusinessException
	 */
	void deleteReportAuths(List<Long> authId, Integer moduleType) throws BusinessException;

	/**
	 * @param authId
	 * @param moduleType
	 * @return
	 * @throws BusinessException
	 */
	List<ReportTemplateAuth> getReportTemplateAuthsByAuthId(Long authId, Integer moduleType) throws BusinessException;

}
