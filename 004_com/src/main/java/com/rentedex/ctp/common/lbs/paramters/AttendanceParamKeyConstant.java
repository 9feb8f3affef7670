/*
 * Collects the map keys under which attendance requests pass their values, grouped by the
 * operation named in each constant's prefix. The type word in each name tells how the value is
 * read. LbsUtils.setCmpLbsBaseInfo looks up the save keys in its params map: it casts
 * String-tagged values and reads Long-tagged ones through ParamUtil.getLong. Some constants in
 * different groups share the same key text, so they address the same map entry.
 */
package com.rentedex.ctp.common.lbs.paramters;

public class AttendanceParamKeyConstant {

    /**
     * Longitude and latitude arrive as text and are parsed with Float.valueOf, so they must be
     * numeric strings such as "121.47".
     */
    public static final String C_sTransSaveAttendanceInfo_String_LbsLongitude = "lbsLongitude";//经度
    public static final String C_sTransSaveAttendanceInfo_String_LbsLatitude = "lbsLatitude";//纬度
    public static final String C_sTransSaveAttendanceInfo_String_LbsAddr = "lbsAddr";//地址
    public static final String C_sTransSaveAttendanceInfo_String_LbsContinent = "lbsContinent";//地址——洲
    public static final String C_sTransSaveAttendanceInfo_String_LbsCountry = "lbsCountry";//地址——国家
    public static final String C_sTransSaveAttendanceInfo_String_LbsProvince = "lbsProvince";//地址——省份
    public static final String C_sTransSaveAttendanceInfo_String_LbsCity = "lbsCity";//地址——地级市
    public static final String C_sTransSaveAttendanceInfo_String_LbsTown = "lbsTown";//地址——县
    public static final String C_sTransSaveAttendanceInfo_String_LbsStreet = "lbsStreet";//地址——街道
    /**
     * The value must match the pattern yyyy-MM-dd HH:mm, and a blank value makes the saved time
     * the current time.
     */
    public static final String C_sTransSaveAttendanceInfo_String_CreateDate = "createDate";//签到时间
    /**
     * Tagged String but parsed with Integer.parseInt, so only whole-number text is accepted.
     */
    public static final String C_sTransSaveAttendanceInfo_String_Category = "category";//签到类型
    public static final String C_sTransSaveAttendanceInfo_String_LbsComment = "lbsComment";//签到备注
    public static final String C_sTransSaveAttendanceInfo_String_ListAttachment = "listAttachment";//签到附件

    /**********获取签到信息列表***********/
    public static final String C_sGetAttendanceListInfo_String_UserId = "userId";
    /**
     * startTime, endTime and size use the same key text as the search group below, while the start
     * position is index here and startIndex there.
     */
    public static final String C_sGetAttendanceListInfo_String_StartTime = "startTime";
    public static final String C_sGetAttendanceListInfo_String_endTime = "endTime";
    public static final String C_sGetAttendanceListInfo_String_Index = "index";
    public static final String C_sGetAttendanceListInfo_String_Size = "size";

    /**********查询签到信息列表***********/
    public static final String C_sSearchAttendanceList_String_LbsOwnerId = "ownerId";
    public static final String C_sSearchAttendanceList_String_LbsDepartmentId = "departmentId";
    public static final String C_sSearchAttendanceList_String_LbsStartTime = "startTime";
    public static final String C_sSearchAttendanceList_String_LbsEndTime = "endTime";
    public static final String C_sSearchAttendanceList_Integer_StartIndex = "startIndex";
    public static final String C_sSearchAttendanceList_Integer_Size = "size";
    
    
    
    /**
     * Long-tagged keys fall back when absent, to 0 for form and form data ids and to -1 for
     * template and record ids; the cityCode value is stored as the address code.
     */
    public static final String C_sTransSaveAttendanceInfo_String_CityCode = "cityCode";
    public static final String C_sTransSaveAttendanceInfo_Long_ReferenceFormMasterDataId = "referenceFormMasterDataId";
    public static final String C_sTransSaveAttendanceInfo_Long_LbsId = "lbsId";
    public static final String C_sTransSaveAttendanceInfo_Long_ReferenceSummaryId = "referenceSummaryId";
    public static final String C_sTransSaveAttendanceInfo_Long_ReferenceRecordId = "referenceRecordId";
    public static final String C_sTransSaveAttendanceInfo_Long_ReferenceFormId = "referenceFormId";
    public static final String C_sTransSaveAttendanceInfo_Long_ReferenceTemplateId = "referenceTemplateId";
    public static final String C_sTransSaveAttendanceInfo_String_ReferenceFieldName = "referenceFieldName";
}
