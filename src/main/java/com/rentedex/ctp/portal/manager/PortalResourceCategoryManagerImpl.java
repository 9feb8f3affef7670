/*
 * Passes every portal resource category operation straight to the injected
 * PortalResourceCategoryDao and adds no logic of its own. The DAO therefore decides each result
 * and raises any BusinessException. The DAO must be set through its setter before any method runs.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.dao.PortalResourceCategoryDao;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;

public class PortalResourceCategoryManagerImpl implements PortalResourceCategoryManager {

	/**
	 * Set only by the setter below. Every method calls it, so if it is still null the first call
	 * fails with a NullPointerException.
	 */
	private PortalResourceCategoryDao portalResourceCategoryDao;

	public void setPortalResourceCategoryDao(PortalResourceCategoryDao portalResourceCategoryDao) {
		this.portalResourceCategoryDao = portalResourceCategoryDao;
	}

	@Override
	public void save(PortalResourceCategory cate) throws BusinessException {
		this.portalResourceCategoryDao.save(cate);
	}

	@Override
	public void updateName(Long id, String name) throws BusinessException {
		this.portalResourceCategoryDao.updateName(id, name);
	}

	@Override
	public void deleteById(Long id) throws BusinessException {
		this.portalResourceCategoryDao.deleteById(id);
	}

	@Override
	public List<PortalResourceCategory> findByResourceType(String resourceType, Integer sysinit) throws BusinessException {
		return this.portalResourceCategoryDao.findByResourceType(resourceType, sysinit);
	}

	@Override
	public PortalResourceCategory findById(Long id) throws BusinessException {
		return this.portalResourceCategoryDao .findById(id);
	}

	@Override
	public Integer getMaxSort() throws BusinessException {
		return this.portalResourceCategoryDao.getMaxSort();
	}

	@Override
	@AjaxAccess
	public boolean isExistSameName(String name, String resourceType) throws BusinessException {
		return this.portalResourceCategoryDao.isExistSameName(name, resourceType);
	}

}
