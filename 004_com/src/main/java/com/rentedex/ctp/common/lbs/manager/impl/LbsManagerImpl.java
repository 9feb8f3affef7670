/*
 * Implements the location record service over CmpLBSBaseDao. It turns request parameter maps into
 * CmpLBSBase records, and turns records back into AttendanceListItem views through LbsUtils and
 * the attachment manager. Save, modify and copy each load or build a record, set its fields and
 * pass it to saveCmpLBSBase. The delete and state methods mostly convert string ids to longs and
 * forward them to the DAO. The three collaborators come in through the setters and must be set
 * before any method is called.
 */
package com.rentedex.ctp.common.lbs.manager.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.lbs.dao.CmpLBSBaseDao;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.utils.LbsUtils;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LbsManagerImpl implements LbsManager{

	private static final Logger log= Logger.getLogger(LbsManagerImpl.class);

	private AttachmentManager attachmentManager;
	private OrgManager orgManager;
	private CmpLBSBaseDao cmpLBSBaseDao;

	@Override
	public AttendanceListItem transSaveAttendanceInfo(Map<String, Object> params) throws BusinessException{
		// LbsUtils builds the record from the parameters with the org manager, and a failure there
		// propagates; a failure while saving is only logged and gives null instead of an item.
		CmpLBSBase base = LbsUtils.setCmpLbsBaseInfo(params,orgManager);
		try {
			cmpLBSBaseDao.saveCmpLBSBase(base);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
			return null;
		}
		return LbsUtils.convertAttendanceListItem(base,attachmentManager);
	}

	@Override
	public AttendanceListItem getAttendanceInfoById(long id)throws BusinessException{
		CmpLBSBase baseInfo = cmpLBSBaseDao.getCmpLBSBaseById(id);
		AttendanceListItem result = new AttendanceListItem();
		if (baseInfo != null) {
			result = LbsUtils.convertAttendanceListItem(baseInfo, attachmentManager);
		}else{
			result = null;
		}
		return result;
	}

	@Override
	public AttendanceListItem modifyAttendanceInfo(Map<String, Object> params) throws BusinessException {
		// Only the listed location fields are overwritten, and each one missing from params
		// becomes null. Latitude and longitude are the exception: they keep their old values when
		// blank. Returns null if no record has the id.
		long id = ParamUtil.getLong(params, "id");
		CmpLBSBase base = cmpLBSBaseDao.getCmpLBSBaseById(id);
		if (base != null) {
			String lbsAddr = (String)params.get("lbsAddr");
			String lbsCity = (String)params.get("lbsCity");
			String lbsComment = (String)params.get("lbsComment");
			String lbsContinent = (String)params.get("lbsContinent");
			String lbsCountry = (String)params.get("lbsCountry");
			// The latitude comes from the lbsLatitude parameter; a non-numeric value makes
			// Float.valueOf throw NumberFormatException, which leaves the method before the save.
			String lbsDimensionality = (String)params.get("lbsLatitude");
			String lbsLongitude = (String)params.get("lbsLongitude");
			String lbsProvince = (String)params.get("lbsProvince");
			String lbsStreet = (String)params.get("lbsStreet");
			String lbsTown = (String)params.get("lbsTown");
			String cityCode = (String)params.get("cityCode");
			base.setLbsAddr(lbsAddr);
			base.setLbsCity(lbsCity);
			base.setLbsComment(lbsComment);
			base.setLbsContinent(lbsContinent);
			base.setLbsCountry(lbsCountry);
			base.setLbsProvince(lbsProvince);
			base.setLbsStreet(lbsStreet);
			base.setLbsTown(lbsTown);
			base.setLbsAddressCode(cityCode);
			if (Strings.isNotBlank(lbsDimensionality)){
				base.setLbsLatitude(Float.valueOf(lbsDimensionality));
			}
			if (Strings.isNotBlank(lbsLongitude)){
				base.setLbsLongitude(Float.valueOf(lbsLongitude));
			}
			cmpLBSBaseDao.saveCmpLBSBase(base);
			return LbsUtils.convertAttendanceListItem(base,attachmentManager);
		}
		return null;
	}

	@Override
	public boolean deleteAttendanceInfoByIds(List<String> ids) throws BusinessException {
		// Ids that are not numbers are skipped. If the list is null or empty, or none of its
		// entries parse, the DAO reports -1 and the result is false. Otherwise the DAO reports 1
		// and the result is true, even when no listed record belonged to the current user and
		// nothing was deleted.
		boolean result = true;
		List<Long> idl = null;
		if (ids!=null && !ids.isEmpty()){
			idl = new LinkedList<Long>();
			for (String idStr : ids) {
				try {
					idl.add(Long.parseLong(idStr));
				} catch (NumberFormatException e) {
				}
			}
		}
		int i = cmpLBSBaseDao.deleteCmpLBSBases(idl);
		if (i<1) {
			result = false;
		}
		return result;
	}

	@Override
	public long updateStateById(long id, int state) throws BusinessException {
		// Returns the id itself when the DAO update succeeded and -1 when it failed.
		boolean result = cmpLBSBaseDao.updateCmpLBSBase(id,state);
		if (result) {
			return id;
		}else{
			return -1L;
		}
	}

	@Override
	public boolean updateStateByIds(List<String> ids, int state) throws BusinessException {
		// Parses ids the same way as deleteAttendanceInfoByIds; the DAO returns false when it gets
		// no ids at all.
		List<Long> idl = null;
		if (ids!=null && !ids.isEmpty()){
			idl = new LinkedList<Long>();
			for (String idStr : ids) {
				try {
					idl.add(Long.parseLong(idStr));
				} catch (NumberFormatException e) {
				}
			}
		}
		boolean result = cmpLBSBaseDao.updateCmpLbsByIds(idl,state);
		return result;
	}

	@Override
	public boolean deleteAttendanceInfoByMasterDataId(long masterDataId) throws BusinessException{
		return cmpLBSBaseDao.deleteInfoByMasterDataId(masterDataId);
	}

	/**
	 * 委托持久层根据条件删除数据
	 */
	@Override
	public boolean deleteNotInFormData(long masterDataId, List<Long> notIn) throws BusinessException {
		// True only when the SQL delete reported at least one removed row; removing nothing counts
		// as false.
		int count = cmpLBSBaseDao.deleteCmpLbsBases(masterDataId,notIn);
		if (count > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 委托持久层根据主表数据ID更改State
	 */
	@Override
	public boolean updateStateByMasterDataId(long masterDataId,int state)throws BusinessException {
		return cmpLBSBaseDao.updateStateByMasterDataId(masterDataId,state);
	}

	@Override
	public boolean deleteInfoByState(int state) throws BusinessException {
		return cmpLBSBaseDao.deleteInfoByState(state);
	}

	@Override
	public CmpLBSBase lbsBaseCopy(long id, Map<String, Object> params) throws BusinessException {
		// The clone keeps every field of the source record except those set below: the new id from
		// lbsId, each reference field supplied in params, state 1, and the current time as the
		// creation date.
		CmpLBSBase result = null;
		CmpLBSBase po = cmpLBSBaseDao.getCmpLBSBaseById(id);
		if(po == null){
			throw new BusinessException("don't exist where id =  "+id);
		}
		try {
			Long newLbsId = ParamUtil.getLong(params, "lbsId");
			// -1 marks an absent reference parameter, and the clone then keeps the source value
			// for that field; for example, a missing referenceFormId reads as -1, so
			// setReferenceFormId is skipped.
			Long referenceFormId = ParamUtil.getLong(params, "referenceFormId", -1L, false);
			Long referenceFormMasterDataId = ParamUtil.getLong(params, "referenceFormMasterDataId", -1L, false);
			Long referenceRecordId = ParamUtil.getLong(params, "referenceRecordId", -1L, false);
			Long referenceSummaryId = ParamUtil.getLong(params, "referenceSummaryId", -1L, false);
			Long referenceTemplateId = ParamUtil.getLong(params, "referenceTemplateId", -1L, false);
			String referenceFieldName = ParamUtil.getString(params, "referenceFieldName");
			result = (CmpLBSBase) po.clone();
			result.setId(newLbsId);
			if(referenceFormId != -1){
				result.setReferenceFormId(referenceFormId);
			}
			if(referenceFormMasterDataId != -1){
				result.setReferenceFormMasterDataId(referenceFormMasterDataId);
			}
			if(referenceRecordId != -1){
				result.setReferenceRecordId(referenceRecordId);
			}
			if(referenceSummaryId != -1){
				result.setReferenceSummaryId(referenceSummaryId);
			}
			if(referenceTemplateId != -1){
				result.setReferenceTemplateId(referenceTemplateId);
			}
			if(Strings.isNotBlank(referenceFieldName)){
				result.setReferenceFieldName(referenceFieldName);
			}
			result.setState(1);
			result.setCreateDate(new Date());
			cmpLBSBaseDao.saveCmpLBSBase(result);

		} catch (CloneNotSupportedException e) {
			// A parse failure in the reads above or a clone failure is only logged, and the method
			// then returns null without saving anything.
			log.error(e.getLocalizedMessage(),e);
		} catch (NumberFormatException e) {
			log.error(e.getLocalizedMessage(),e);
		}
		return result;

	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public CmpLBSBaseDao getCmpLBSBaseDao() {
		return cmpLBSBaseDao;
	}

	public void setCmpLBSBaseDao(CmpLBSBaseDao cmpLBSBaseDao) {
		this.cmpLBSBaseDao = cmpLBSBaseDao;
	}

}
