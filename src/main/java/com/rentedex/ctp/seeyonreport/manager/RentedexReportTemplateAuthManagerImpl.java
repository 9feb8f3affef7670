/*
 * Stores and looks up authorization records for report templates. Reads and deletes go to the
 * injected DAO, while saves go straight to DBAgent. Before the batch save, a record with no owning
 * account takes its account id from the org entity found by its auth type and auth id. Both
 * dependencies arrive through setters and must be set before any call. Several list methods return
 * early on null or empty input, so the DAO never sees those values.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportTemplateAuthDao;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.List;

public class RentedexReportTemplateAuthManagerImpl implements RentedexReportTemplateAuthManager {

	private RentedexReportTemplateAuthDao rentedexReportTemplateAuthDao;

	/**
	 * Used in this class only by the batch save, to fill in missing owning-account ids.
	 */
	private OrgManager orgManager;
	
	public RentedexReportTemplateAuthDao getRentedexReportTemplateAuthDao() {
		return rentedexReportTemplateAuthDao;
	}

	public void setRentedexReportTemplateAuthDao(RentedexReportTemplateAuthDao rentedexReportTemplateAuthDao) {
		this.rentedexReportTemplateAuthDao = rentedexReportTemplateAuthDao;
	}
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	/**
	 * 保存单个授权对象
	 * 
	 * @param reportTemplateAuth
	 * @throws BusinessException
	 */
	@Override
	public void saveReportTemplateAuth(ReportTemplateAuth reportTemplateAuth) throws BusinessException {

		DBAgent.save(reportTemplateAuth);

	}

	/**
	 * 根据模板/分类ID、授权类型和所属单位获取授权对象
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @param accountId
	 * @throws BusinessException
	 */
	@Override
	public List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType, Long accountId) throws BusinessException {
		return rentedexReportTemplateAuthDao.getReportTemplateAuths(moduleId, moduleType, accountId);
	}

	@Override
	public List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException {
		// Passes a null account id to the three-argument overload, which hands it on to the DAO
		// unchanged.
		return getReportTemplateAuths(moduleId, moduleType, null);
	}
	
	/**
	 * 保存多个个授权对象
	 * 
	 * @param authInfo
	 * @throws BusinessException
	 */
	@Override
	public void saveReportTemplateAuth(List<ReportTemplateAuth> authInfo) throws BusinessException {
		List<ReportTemplateAuth> al = new ArrayList<ReportTemplateAuth>();
		for (ReportTemplateAuth auth : authInfo) {
			//如果未设置所属单位，设置为授权实体的所属单位
			if(auth.getOrgAccountId() == null){
				// If no entity is found, the owning account stays null and the record is still
				// saved.
				V3xOrgEntity e = orgManager.getEntity(auth.getAuthType(), auth.getAuthId());
				if(e != null){
					auth.setOrgAccountId(e.getOrgAccountId());
				}
			}
			al.add(auth);
		}
		// Every input record is saved in one call, whether or not its account was filled in.
		DBAgent.saveAll(al);
	}

	// 根据模板/分类ID和授权类型删除
	@Override
	public void deleteReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException {
		rentedexReportTemplateAuthDao.deleteReportTemplateAuths(moduleId, moduleType);
	}

	@Override
	public void deleteReportTemplateAuths(List<Long> moduleId, Integer moduleType) throws BusinessException {
		// A null or empty id list, or a null type, makes this a no-op instead of a DAO call.
		if (moduleId == null || moduleId.size() == 0 || moduleType == null) {
			return;
		}
		rentedexReportTemplateAuthDao.deleteReportTemplateAuths(moduleId, moduleType);
	}

	// 根据模板/分类获取授权对象
	@Override
	public String[] getReportTemplateAuths(ReportTemplate reportTemplate) throws BusinessException {

		// The array always has two slots, and both stay null when the template is null.
		String[] result = new String[2];
		if (reportTemplate != null) {
			// A null module type is passed, so authorizations of any type for this template's id
			// are requested.
			List<ReportTemplateAuth> auths = this.getReportTemplateAuths(reportTemplate.getId(), null);
			result[0] = Functions.showOrgEntities(auths, "authId", "authType", null);
			result[1] = Functions.parseElements(auths, "authId", "authType");
		}
		return result;
	}

	// 根据模板/分类IDs和授权类型获取授权对象
	@Override
	public List<ReportTemplateAuth> getReportTemplateAuths(List<Long> moduleId, Integer moduleType)
			throws BusinessException {
		if (moduleId == null || moduleId.size() == 0 || moduleType == null) {
			// Returns null, not an empty list, so callers must check for null.
			return null;
		}
		return rentedexReportTemplateAuthDao.getReportTemplateAuths(moduleId, moduleType);
	}

	// 根据授权对象IDs和授权类型删除授权对象
	@Override
	public void deleteReportAuths(List<Long> authId, Integer moduleType) throws BusinessException {
		// Unlike the module-id delete, an empty list still reaches the DAO; only null input is
		// skipped.
		if (authId == null || moduleType == null) {
			return;
		}

		rentedexReportTemplateAuthDao.deleteReportAuths(authId, moduleType);

	}

	// 根据授权对象ID和授权类型获取授权对象

	@Override
	public List<ReportTemplateAuth> getReportTemplateAuthsByAuthId(Long authId, Integer moduleType)
			throws BusinessException {
		if (authId == null) {
			return null;
		}

		// A null module type is passed through to the DAO as is.
		return rentedexReportTemplateAuthDao.getReportTemplateAuthsByAuthId(authId, moduleType);
	}
}
