/*
 * Builds CmpLBSBase location records from a map of request parameters, and turns a stored record
 * into an AttendanceListItem for listing. Both builders follow the same flow. Each creates the
 * entity with a fresh id and fills owner, level and department from the OrgManager member. Each
 * then sets a fixed state and address type and copies each parameter only when it is not blank.
 * They differ in whose record it is, the state value, the key that supplies latitude and the extra
 * fields read: setCmpLbsBaseInfo2 adds lbs type and sender ids, setCmpLbsBaseInfo adds city code
 * and reference form links.
 */
package com.rentedex.ctp.common.lbs.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.lbs.paramters.AttendanceParamKeyConstant;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.Map;

public class LbsUtils {
    
    /**
     * Keys read from the incoming map. Their values match the public constants in
     * AttendanceParamKeyConstant, except latitude, which is read here under lbsDimensionality
     * instead of lbsLatitude.
     */
    private static final String	C_sTransSaveAttendanceInfo_String_CurrentUserId = "currentUserId";
    private static final String	C_sTransSaveAttendanceInfo_String_LbsLongitude				= "lbsLongitude";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsDimensionality			= "lbsDimensionality";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsAddr					= "lbsAddr";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsContinent				= "lbsContinent";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsCountry				= "lbsCountry";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsProvince				= "lbsProvince";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsCity					= "lbsCity";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsTown					= "lbsTown";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsStreet					= "lbsStreet";
	private static final String	C_sTransSaveAttendanceInfo_String_CreateDate				= "createDate";
	private static final String	C_sTransSaveAttendanceInfo_String_Category					= "category";
	private static final String	C_sTransSaveAttendanceInfo_String_LbsComment				= "lbsComment";
	private static final String	C_sTransSaveAttendanceInfo_String_ListAttachment			= "listAttachment";
    private static final String C_sTransSaveAttendanceInfo_String_LbsType = "lbsType";
    private static final String C_sTransSaveAttendanceInfo_String_SenderIds = "senderIds";
	/**
	 * Builds a record that may belong to a user other than the caller, because the owner comes
	 * from the currentUserId parameter when present and otherwise from AppContext. Stores state 2,
	 * where setCmpLbsBaseInfo stores 1. It sets no city code and no reference form fields.
	 */
	public static CmpLBSBase setCmpLbsBaseInfo2(Map<String,Object> params,
            OrgManager orgManager) throws BusinessException{
	    
	    CmpLBSBase mCmpLbsBase = new CmpLBSBase();
        mCmpLbsBase.setIdIfNew();
        String uid=ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_CurrentUserId);
        
        // A non-blank id must be numeric, or Long.valueOf throws NumberFormatException. For
        // example "1001" makes user 1001 the owner, while a blank value falls back to the
        // logged-in user.
        Long usid=Strings.isNotBlank(uid)?Long.valueOf(uid):AppContext.currentUserId();
        
        mCmpLbsBase.setOwnerId(usid);
        // Level and department follow the resolved owner, not the caller, so a record filed for
        // another user carries that user's organisation.
        V3xOrgMember vm = orgManager.getMemberById(usid);
        mCmpLbsBase.setLevelId(vm.getOrgLevelId());
        mCmpLbsBase.setDptId(vm.getOrgDepartmentId());
        mCmpLbsBase.setState(2);
        mCmpLbsBase.setLbsAddressType(2);
        
        String category = ParamUtil.getString(params, C_sTransSaveAttendanceInfo_String_Category);
		String createDate = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_CreateDate);
		String lbsAddr = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_LbsAddr);
		String lbsCity = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_LbsCity);
		String lbsComment = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_LbsComment);
		String lbsContinent = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_LbsContinent);
		String lbsCountry = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsCountry);

		// 纬度
		String lbsDimensionality = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsDimensionality);
		// 经度
		String lbsLongitude = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsLongitude);
		String lbsProvince = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsProvince);
		String lbsStreet = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsStreet);
		String lbsTown = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_LbsTown);
		String lbsType = ParamUtil.getString(params,
				C_sTransSaveAttendanceInfo_String_LbsType);
		String senderIds = ParamUtil.getString(params,
		        C_sTransSaveAttendanceInfo_String_SenderIds);
        
		// Each optional field below is applied only when its parameter is non-blank, so an absent
		// key leaves the entity field unset instead of writing an empty value. A non-numeric
		// category makes Integer.parseInt throw NumberFormatException.
		if (Strings.isNotBlank(category))
			mCmpLbsBase.setCategory(Integer.parseInt(category));
		// createDate is parsed to minute precision with the pattern yyyy-MM-dd HH:mm. When it is
		// missing, the server's current time is used instead.
		if (Strings.isNotBlank(createDate))
			mCmpLbsBase.setCreateDate(DateFormatterUtils.strToDate(createDate,
					"yyyy-MM-dd HH:mm"));
		else
			mCmpLbsBase.setCreateDate(new Date());
		if (Strings.isNotBlank(lbsAddr))
			mCmpLbsBase.setLbsAddr(lbsAddr);
		if (Strings.isNotBlank(lbsCity))
			mCmpLbsBase.setLbsCity(lbsCity);
		if (Strings.isNotBlank(lbsComment))
			mCmpLbsBase.setLbsComment(lbsComment);
		if (Strings.isNotBlank(lbsContinent))
			mCmpLbsBase.setLbsContinent(lbsContinent);
		if (Strings.isNotBlank(lbsCountry))
			mCmpLbsBase.setLbsCountry(lbsCountry);

		// Coordinates are stored as float, which keeps about seven significant digits, so a string
		// such as "116.397128" survives to roughly five decimal places. Non-numeric text makes
		// Float.valueOf throw NumberFormatException.
		if (Strings.isNotBlank(lbsDimensionality))
			mCmpLbsBase.setLbsLatitude(Float.valueOf(lbsDimensionality));
		if (Strings.isNotBlank(lbsLongitude))
			mCmpLbsBase.setLbsLongitude(Float.valueOf(lbsLongitude));
		if (Strings.isNotBlank(lbsProvince))
			mCmpLbsBase.setLbsProvince(lbsProvince);
		if (Strings.isNotBlank(lbsStreet))
			mCmpLbsBase.setLbsStreet(lbsStreet);
		if (Strings.isNotBlank(lbsTown))
			mCmpLbsBase.setLbsTown(lbsTown);
		
		// lbsType falls back to 0 when absent, so this builder always stores a type. For example
		// "3" is stored as 3.
		if(Strings.isNotBlank(lbsType)){
			mCmpLbsBase.setLbsType(Integer.parseInt(lbsType));
		}else{
		  mCmpLbsBase.setLbsType(0);
		}
		
		// senderIds is stored as the raw string, without splitting it into individual ids.
		if(Strings.isNotBlank(senderIds)){
		    mCmpLbsBase.setSenderId(senderIds);
		}
        return mCmpLbsBase;   
	}
	
	/**
	 * Builds a record for the logged-in user only, with state 1. It reads latitude under the
	 * lbsLatitude key from AttendanceParamKeyConstant. It also fills the city code and the
	 * reference form, template, record and field name links.
	 */
	public static CmpLBSBase setCmpLbsBaseInfo(Map<String,Object> params,
			OrgManager orgManager) throws BusinessException {
		CmpLBSBase mCmpLbsBase = new CmpLBSBase();
		mCmpLbsBase.setIdIfNew();
        mCmpLbsBase.setOwnerId(AppContext.currentUserId());
        V3xOrgMember vm = orgManager.getMemberById(AppContext.currentUserId());
        mCmpLbsBase.setLevelId(vm.getOrgLevelId());
        mCmpLbsBase.setDptId(vm.getOrgDepartmentId());
        mCmpLbsBase.setState(1);
        mCmpLbsBase.setLbsAddressType(2);
        String category = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_Category);
        String createDate = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_CreateDate);
        String lbsAddr = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsAddr);
        String lbsCity = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsCity);
        String lbsComment = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsComment);
        String lbsContinent = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsContinent);
        String lbsCountry = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsCountry);
        
        //纬度
        String lbsDimensionality = ParamUtil.getString(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsLatitude);
        //经度
        String lbsLongitude = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsLongitude);
        String lbsProvince = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsProvince);
        String lbsStreet = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsStreet);
        String lbsTown = ParamUtil.getString(params,C_sTransSaveAttendanceInfo_String_LbsTown);
        String cityCode = ParamUtil.getString(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_CityCode);
        // Missing reference ids default to 0 for the form master data and the form, and to -1 for
        // the template and the record. As a result these Long fields get a number even when the
        // request carries no link.
        Long referenceFormMasterDataId = ParamUtil.getLong(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceFormMasterDataId,0L);
        Long referenceFormId = ParamUtil.getLong(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceFormId,0L);
        String referenceFieldName = ParamUtil.getString(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_ReferenceFieldName);
        Long referenceTemplateId = ParamUtil.getLong(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceTemplateId,-1L);
        Long referenceRecordId = ParamUtil.getLong(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceRecordId,-1L);
        
        // Unlike the location fields below, the reference fields and the city code are set without
        // a blank check, so the field name and city code take whatever ParamUtil returns for their
        // keys.
        mCmpLbsBase.setReferenceFieldName(referenceFieldName);
        mCmpLbsBase.setReferenceFormId(referenceFormId);
        mCmpLbsBase.setReferenceRecordId(referenceRecordId);
        mCmpLbsBase.setReferenceTemplateId(referenceTemplateId);
        // The client's city code is stored as the record's address code.
        mCmpLbsBase.setLbsAddressCode(cityCode);
        //设置关联业务表单信息;
        mCmpLbsBase.setReferenceFormMasterDataId(referenceFormMasterDataId);
        // From here the same non-blank rule as in setCmpLbsBaseInfo2 applies. lbsType and
        // senderIds are never read, so they stay unset on records built by this method.
        if(Strings.isNotBlank(category))
            mCmpLbsBase.setCategory(Integer.parseInt(category));
        if(Strings.isNotBlank(createDate))
            mCmpLbsBase.setCreateDate(DateFormatterUtils.strToDate(createDate, "yyyy-MM-dd HH:mm"));
        else
            mCmpLbsBase.setCreateDate(new Date());
        if(Strings.isNotBlank(lbsAddr))
            mCmpLbsBase.setLbsAddr(lbsAddr);
        if(Strings.isNotBlank(lbsCity))
            mCmpLbsBase.setLbsCity(lbsCity);
        if(Strings.isNotBlank(lbsComment))
            mCmpLbsBase.setLbsComment(lbsComment);
        if(Strings.isNotBlank(lbsContinent))
            mCmpLbsBase.setLbsContinent(lbsContinent);
        if(Strings.isNotBlank(lbsCountry))
            mCmpLbsBase.setLbsCountry(lbsCountry);
        
        if(Strings.isNotBlank(lbsDimensionality))
            mCmpLbsBase.setLbsLatitude(Float.valueOf(lbsDimensionality));
        if(Strings.isNotBlank(lbsLongitude))
            mCmpLbsBase.setLbsLongitude(Float.valueOf(lbsLongitude));
        if(Strings.isNotBlank(lbsProvince))
            mCmpLbsBase.setLbsProvince(lbsProvince);
        if(Strings.isNotBlank(lbsStreet))
            mCmpLbsBase.setLbsStreet(lbsStreet);
        if(Strings.isNotBlank(lbsTown))
            mCmpLbsBase.setLbsTown(lbsTown);
        return mCmpLbsBase;
	}

	/**
	 * Copies the display fields of a stored record into a list item, and the entity id becomes
	 * lbsId. Owner, level, state, address type, lbs type, sender ids and the reference form,
	 * template and record ids are not carried over. Of the reference data, only the master data id
	 * is.
	 */
	public static AttendanceListItem convertAttendanceListItem(CmpLBSBase mb,
            AttachmentManager attachmentManager) {
        AttendanceListItem ml=new AttendanceListItem();
        ml.setCategory(mb.getCategory());
        ml.setCreateDate(mb.getCreateDate());
        ml.setDptId(mb.getDptId());
        ml.setLbsAddr(mb.getLbsAddr());
        ml.setLbsComment(mb.getLbsComment());
        ml.setLbsLatitude(mb.getLbsLatitude());
        ml.setLbsId(mb.getId());
        ml.setLbsLongitude(mb.getLbsLongitude());
        ml.setLbsCity(mb.getLbsCity());
        ml.setLbsContinent(mb.getLbsContinent());
        ml.setLbsCountry(mb.getLbsCountry());
        ml.setLbsProvince(mb.getLbsProvince());
        ml.setLbsStreet(mb.getLbsStreet());
        ml.setLbsTown(mb.getLbsTown());
        //设置关联的表单相关信息;
        ml.setReferenceFormMasterDataId(mb.getReferenceFormMasterDataId());
        return ml;
    }
}
