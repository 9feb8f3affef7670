/*
 * Translates between attendance check-in requests and the CmpLBSBase record. setCmpLbsBaseInfo
 * turns a parameter map into a new record. It takes owner, department and level from the logged-in
 * user rather than from the request, fixes state and address type, and copies each location field
 * only when its text is not blank. convertAttendanceListItem maps a stored record onto an
 * AttendanceListItem and carries the record id over as lbsId.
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
     * Needs a logged-in user that orgManager can resolve to a member. Values under String-tagged
     * keys must be strings, or the casts throw ClassCastException, and a non-numeric category,
     * latitude or longitude throws NumberFormatException.
     */
    public static CmpLBSBase setCmpLbsBaseInfo(Map<String, Object> params, OrgManager orgManager) throws BusinessException {

        CmpLBSBase mCmpLbsBase = new CmpLBSBase();
        mCmpLbsBase.setIdIfNew();
        mCmpLbsBase.setOwnerId(AppContext.currentUserId());

        // Department and level come from this member lookup, so a request cannot supply them.
        V3xOrgMember vm = orgManager.getMemberById(AppContext.currentUserId());
        mCmpLbsBase.setLevelId(vm.getOrgLevelId());
        mCmpLbsBase.setDptId(vm.getOrgDepartmentId());
        // New records always start with state 1 and address type 2, whatever the request contains.
        mCmpLbsBase.setState(1);
        mCmpLbsBase.setLbsAddressType(2);//默认是中国的地址

        String category =(String) params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_Category);
        String createDate = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_CreateDate);
        String lbsAddr = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsAddr);
        String lbsCity = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsCity);
        String lbsComment = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsComment);
        String lbsContinent = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsContinent);
        String lbsCountry = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsCountry);
        // Holds the value under the latitude key and feeds setLbsLatitude below.
        String lbsDimensionality = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsLatitude);
        String lbsLongitude = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsLongitude);
        String lbsProvince = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsProvince);
        String lbsStreet = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsStreet);
        String lbsTown = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_LbsTown);
        
        String cityCode = (String)params.get(AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_CityCode);
        
        // Absent form references fall back to 0 for form data id and form id but to -1 for
        // template id and record id.
        Long referenceFormMasterDataId = ParamUtil.getLong(params,AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceFormMasterDataId, 0L); //表单数据id
        Long referenceFormId = ParamUtil.getLong(params, AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceFormId, 0L);//表单id
        String referenceFieldName = ParamUtil.getString(params, AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_String_ReferenceFieldName);//签到名称id
        Long referenceTemplateId = ParamUtil.getLong(params, AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceTemplateId, -1L);
        Long referenceRecordId = ParamUtil.getLong(params, AttendanceParamKeyConstant.C_sTransSaveAttendanceInfo_Long_ReferenceRecordId, -1L);
        
        mCmpLbsBase.setReferenceFieldName(referenceFieldName);
        mCmpLbsBase.setReferenceFormId(referenceFormId);
        mCmpLbsBase.setReferenceRecordId(referenceRecordId);
        mCmpLbsBase.setReferenceTemplateId(referenceTemplateId);
        // cityCode goes in without a blank check, unlike the location fields below, so a missing
        // key leaves lbsAddressCode null.
        mCmpLbsBase.setLbsAddressCode(cityCode);
        
        mCmpLbsBase.setReferenceFormMasterDataId(referenceFormMasterDataId);

        // A category of "3" becomes 3, and a blank one leaves the field at 0.
        if (Strings.isNotBlank(category)){
            mCmpLbsBase.setCategory(Integer.parseInt(category));
        }
        // Parsed at minute precision with the pattern yyyy-MM-dd HH:mm; if the request has no
        // time, the record takes the current moment.
        if (Strings.isNotBlank(createDate)){
            mCmpLbsBase.setCreateDate(DateFormatterUtils.strToDate(createDate, "yyyy-MM-dd HH:mm"));
        }else {
            mCmpLbsBase.setCreateDate(new Date());
        }
        // From here on each field is set only for non-blank text, so blank or missing values stay
        // null for strings and 0 for coordinates.
        if (Strings.isNotBlank(lbsAddr)) {
            mCmpLbsBase.setLbsAddr(lbsAddr);
        }
        if (Strings.isNotBlank(lbsCity)) {
            mCmpLbsBase.setLbsCity(lbsCity);
        }
        if (Strings.isNotBlank(lbsComment)) {
            mCmpLbsBase.setLbsComment(lbsComment);
        }
        if (Strings.isNotBlank(lbsContinent)) {
            mCmpLbsBase.setLbsContinent(lbsContinent);
        }
        if (Strings.isNotBlank(lbsCountry)) {
            mCmpLbsBase.setLbsCountry(lbsCountry);
        }
        // Float.valueOf turns "31.2304" into 31.2304f, while a blank value leaves latitude at 0,
        // the same as a real reading on the equator.
        if (Strings.isNotBlank(lbsDimensionality)) {
            mCmpLbsBase.setLbsLatitude(Float.valueOf(lbsDimensionality));
        }
        if (Strings.isNotBlank(lbsLongitude)) {
            mCmpLbsBase.setLbsLongitude(Float.valueOf(lbsLongitude));
        }
        if (Strings.isNotBlank(lbsProvince)) {
            mCmpLbsBase.setLbsProvince(lbsProvince);
        }
        if (Strings.isNotBlank(lbsStreet)) {
            mCmpLbsBase.setLbsStreet(lbsStreet);
        }
        if (Strings.isNotBlank(lbsTown)) {
            mCmpLbsBase.setLbsTown(lbsTown);
        }
        return mCmpLbsBase;
    }

    /**
     * Builds a list item from a stored record field by field. Owner, level, state and every
     * reference id except the form data id are not carried over.
     */
    public static AttendanceListItem convertAttendanceListItem(CmpLBSBase mb, AttachmentManager attachmentManager) {
        AttendanceListItem ml = new AttendanceListItem();
        ml.setCategory(mb.getCategory());
        ml.setCreateDate(mb.getCreateDate());
        ml.setDptId(mb.getDptId());
        ml.setLbsAddr(mb.getLbsAddr());
        ml.setLbsComment(mb.getLbsComment());
        ml.setLbsLatitude(mb.getLbsLatitude());
        // The record's own id becomes the item's lbsId.
        ml.setLbsId(mb.getId());
        ml.setLbsLongitude(mb.getLbsLongitude());
        ml.setLbsCity(mb.getLbsCity());
        ml.setLbsContinent(mb.getLbsContinent());
        ml.setLbsCountry(mb.getLbsCountry());
        ml.setLbsProvince(mb.getLbsProvince());
        ml.setLbsStreet(mb.getLbsStreet());
        ml.setLbsTown(mb.getLbsTown());
        ml.setReferenceFormMasterDataId(mb.getReferenceFormMasterDataId());
        return ml;

    }
}
