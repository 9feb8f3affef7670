/*
 * Turns request parameter maps into CmpLBSBase attendance location entities and stores and changes
 * them through the injected CmpLBSBaseDao. Saved entities are converted to AttendanceListItem
 * views with LbsUtils and the attachment manager. String id lists are parsed to numbers here, with
 * non-numeric values dropped, before the DAO's batch calls. The three collaborators arrive through
 * setters and must be set before any service method runs. Most failures come back as null, false
 * or -1 rather than exceptions, while copying an unknown record throws BusinessException.
 */
package com.rentedex.ctp.common.lbs.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.lbs.dao.CmpLBSBaseDao;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.utils.LbsUtils;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class LbsManagerImpl implements LbsManager {
	
	private final static Log log = CtpLogFactory.getLog(LbsManagerImpl.class);
	/**
	 * Used only when converting saved entities to list items.
	 */
	private AttachmentManager attachmentManager;
	/**
	 * Passed to LbsUtils when a new entity is built from request parameters.
	 */
	private OrgManager orgManager;
	/**
	 * Every read and write of records goes through this DAO.
	 */
	private CmpLBSBaseDao cmpLBSBaseDao;
	

	/**
	 * LbsUtils builds the entity from params, and exceptions there propagate. A save failure is
	 * logged and returns null instead of a list item, so callers must check for null.
	 */
	@AjaxAccess
	@Override
	public AttendanceListItem transSaveAttendanceInfo(Map<String, Object> params) throws BusinessException
	{
		CmpLBSBase mCmpLbsBase = LbsUtils.setCmpLbsBaseInfo(params,orgManager);
		try {
			cmpLBSBaseDao.saveCmpLBSBase(mCmpLbsBase);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
			return null;
		}
		return LbsUtils.convertAttendanceListItem(mCmpLbsBase,attachmentManager);
	}

	/**
	 * Saves a fresh CmpLBSBase that holds only its default field values; any save exception
	 * becomes false.
	 */
	@Override
	public boolean transSaveAttendanceInfo4M1(Map<String, Object> params) throws BusinessException {
		CmpLBSBase mCmpLbsBase = new CmpLBSBase();
		try {
			cmpLBSBaseDao.saveCmpLBSBase(mCmpLbsBase);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null, not an empty item, when no record has the id.
	 */
	@AjaxAccess
	@Override
	public AttendanceListItem getAttendanceInfoById(long id) throws BusinessException {
		CmpLBSBase baseInfo = cmpLBSBaseDao.getCmpLBSBaseById(id);
		AttendanceListItem result = new AttendanceListItem();
		if (baseInfo != null) {
			result = LbsUtils.convertAttendanceListItem(baseInfo,attachmentManager);
		}else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Overwrites every address text field with whatever params holds, null included, but changes
	 * latitude and longitude only when they are non-blank. A non-numeric coordinate makes
	 * Float.valueOf throw NumberFormatException. Returns null when the record is unknown or owned
	 * by someone else.
	 */
	@AjaxAccess
	@Override
	public AttendanceListItem modifyAttendanceInfo(Map<String, Object> params) throws BusinessException {
		long id = ParamUtil.getLong(params, "id");
		CmpLBSBase base = cmpLBSBaseDao.getCmpLBSBaseById(id);
		// only the member who signed in changes his own record
		if (base != null && base.getOwnerId() == AppContext.currentUserId()) {
			String lbsAddr = (String) params.get("lbsAddr");
			String lbsCity = (String) params.get("lbsCity");
			String lbsComment = (String) params.get("lbsComment");
			String lbsContinent = (String) params.get("lbsContinent");
			String lbsCountry = (String) params.get("lbsCountry");
			// The latitude is read from the lbsLatitude key into this variable.
			String lbsDimensionality = (String) params.get("lbsLatitude");
			String lbsLongitude = (String) params.get("lbsLongitude");
			String lbsProvince = (String) params.get("lbsProvince");
			String lbsStreet = (String) params.get("lbsStreet");
			String lbsTown = (String) params.get("lbsTown");
			String cityCode = (String) params.get("cityCode");
			
			base.setLbsAddr(lbsAddr);
			base.setLbsCity(lbsCity);
			base.setLbsComment(lbsComment);
			base.setLbsContinent(lbsContinent);
			base.setLbsCountry(lbsCountry);
			base.setLbsProvince(lbsProvince);
			base.setLbsStreet(lbsStreet);
			base.setLbsTown(lbsTown);
			base.setLbsAddressCode(cityCode);
			// 如果不为空或空字符串时
			if (Strings.isNotBlank(lbsDimensionality)) {
				base.setLbsLatitude(Float.valueOf(lbsDimensionality));
			}
			if (Strings.isNotBlank(lbsLongitude)) {
				base.setLbsLongitude(Float.valueOf(lbsLongitude));
			}
			
			// saveCmpLBSBase goes through saveOrUpdate, so the already loaded record is written
			// back.
			cmpLBSBaseDao.saveCmpLBSBase(base);
			
			return LbsUtils.convertAttendanceListItem(base,attachmentManager);
		}
		return null;
	}

	/**
	 * A null or empty list leaves idl null, and a list with no numeric ids leaves it empty; the
	 * DAO returns -1 for both, so the result is false. Otherwise the result is true, even if the
	 * owner check removed nothing.
	 */
	@Override
	public boolean deleteAttendanceInfoByIds(List<String> ids) throws BusinessException {
		boolean result = true;
		List<Long> idl = null;
		
		if(ids != null && !ids.isEmpty()) {
			idl = new LinkedList<Long>();
			for (String idStr : ids) {
				try {
					idl.add(Long.parseLong(idStr));
				} catch (NumberFormatException e) {
					// skip non-numeric ids
				}
			}
		}
		int i = cmpLBSBaseDao.deleteCmpLBSBases(idl);
		if (i < 1) {
			result = false;
		}
		return result;
	}

	/**
	 * Maps the DAO's boolean onto the id on success or -1 on failure.
	 */
	@Override
	public long updateStateById(long id, int state) throws BusinessException {
		boolean result = cmpLBSBaseDao.updateCmpLBSBase(id, state);
		if (result) {
			return id;
		}
		return -1;
	}

	/**
	 * Uses the same parsing as deleteAttendanceInfoByIds. The DAO returns false when the list is
	 * null or empty and true otherwise.
	 */
	@Override
	public boolean updateStateByIds(List<String> ids, int state) throws BusinessException {
		List<Long> idl = null;
		
		if(ids != null && ! ids.isEmpty()) {
			idl = new LinkedList<Long>();
			for (String idStr : ids) {
				try {
					idl.add(Long.parseLong(idStr));
				} catch (NumberFormatException e) {
					// skip non-numeric ids
				}
			}
		}
		boolean result = cmpLBSBaseDao.updateCmpLbsByIds(idl, state);
		
		return result;
	}

	@Override
	public boolean deleteAttendanceInfoByMasterDataId(long masterDataId) throws BusinessException {
		return cmpLBSBaseDao.deleteInfoByMasterDataId(masterDataId);
	}

	/**
	 * True only when at least one row was deleted, so a master data id with nothing left to remove
	 * gives false.
	 */
	@Override
	public boolean deleteNotInFormData(long masterDataId, List<Long> notIn)
			throws BusinessException {
		int count  = cmpLBSBaseDao.deleteCmpLbsBases(masterDataId, notIn);
		if(count > 0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean updateStateByMasterDataId(long masterDataId, int state) throws BusinessException {
		return cmpLBSBaseDao.updateStateByMasterDataId(masterDataId, state);
	}

	@Override
	public boolean deleteInfoByState(int state) throws BusinessException {
		return cmpLBSBaseDao.deleteInfoByState(state);
	}
	
	/**
	 * Clones the stored record under the new id from the lbsId parameter, replaces each reference
	 * field that params supplies, resets state to 1 and the creation date to now, then saves the
	 * copy. For example, an absent referenceFormId reads as -1, so the clone keeps the source's
	 * form id. Throws BusinessException for an unknown source id; a clone or number-parse failure
	 * is logged and the method returns null.
	 */
	@Override
	public CmpLBSBase lbsBaseCopy(long lbsId, Map<String, Object> params) throws BusinessException {
		
		CmpLBSBase result = null;
		
		CmpLBSBase po = cmpLBSBaseDao.getCmpLBSBaseById(lbsId);
		if(po == null){
			throw new BusinessException("don't exist where id =  " + lbsId);
		}
		
		try {
			Long newLbsId = ParamUtil.getLong(params, "lbsId");
			Long referenceFormId = ParamUtil.getLong(params, "referenceFormId",-1L,false);
			Long referenceFormMasterDataId = ParamUtil.getLong(params, "referenceFormMasterDataId",-1L,false);
			Long referenceRecordId = ParamUtil.getLong(params, "referenceRecordId",-1L,false);
			Long referenceSummaryId = ParamUtil.getLong(params, "referenceSummaryId",-1L,false);
			Long referenceTemplateId = ParamUtil.getLong(params, "referenceTemplateId",-1L,false);
			String referenceFieldName = ParamUtil.getString(params,"referenceFieldName");
			
			result = (CmpLBSBase)po.clone();
			result.setId(newLbsId);
			
			// -1 is the fallback passed to each reference read above, so it marks a reference that
			// was not supplied.
			if(referenceFormId != -1L){
				result.setReferenceFormId(referenceFormId);
			}
			if(referenceFormMasterDataId != -1L){
				result.setReferenceFormMasterDataId(referenceFormMasterDataId);
			}
			if(referenceRecordId != -1L){
				result.setReferenceRecordId(referenceRecordId);
			}
			if(referenceSummaryId != -1L){
				result.setReferenceSummaryId(referenceSummaryId);
			}
			if(referenceTemplateId != -1L){
				result.setReferenceTemplateId(referenceTemplateId);
			}
			if(Strings.isNotBlank(referenceFieldName)){
				result.setReferenceFieldName(referenceFieldName);
			}
			result.setState(1);
			result.setCreateDate(new Date());
			cmpLBSBaseDao.saveCmpLBSBase(result);
			
		} catch (CloneNotSupportedException e) {
			log.error(e.getLocalizedMessage(),e);
		} catch (NumberFormatException e) {
			log.error(e.getLocalizedMessage(),e);
		}
		
		return result;
	}

	/**
	 * @return attachmentManager
	 */
	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	/**
	 * @param attachmentManager
	 *            要设置的 attachmentManager
	 */
	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	/**
	 * @return orgManager
	 */
	public OrgManager getOrgManager() {
		return orgManager;
	}

	/**
	 * @param orgManager
	 *            要设置的 orgManager
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	/**
	 * @return cmpLBSBaseDao
	 */
	public CmpLBSBaseDao getCmpLBSBaseDao() {
		return cmpLBSBaseDao;
	}

	/**
	 * @param cmpLBSBaseDao
	 *            要设置的 cmpLBSBaseDao
	 */
	public void setCmpLBSBaseDao(CmpLBSBaseDao cmpLBSBaseDao) {
		this.cmpLBSBaseDao = cmpLBSBaseDao;
	}

}
