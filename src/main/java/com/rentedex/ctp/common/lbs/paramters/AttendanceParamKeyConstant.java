/*
 * Holds the string keys used in attendance parameter maps, grouped by request: saving a check-in,
 * fetching a user's attendance list and searching lists. LbsUtils reads the latitude, city code
 * and reference keys from here. Of those, the ones with Long in their name are fetched with
 * ParamUtil.getLong and the rest as strings.
 */
package com.rentedex.ctp.common.lbs.paramters;

public class AttendanceParamKeyConstant {
    //保存考勤由前端传递过来的key
    public static  final String C_sTransSaveAttendanceInfo_String_LbsLongitude = "lbsLongitude";
    /**
     * Used by setCmpLbsBaseInfo only. setCmpLbsBaseInfo2 reads latitude under lbsDimensionality
     * instead, so a client must send the key that matches the builder it reaches.
     */
    public static  final String C_sTransSaveAttendanceInfo_String_LbsLatitude = "lbsLatitude";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsAddr="lbsAddr";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsContinent="lbsContinent";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsCountry = "lbsCountry";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsProvince = "lbsProvince";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsCity="lbsCity";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsTown = "lbsTown";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsStreet="lbsStreet";
    public static  final String C_sTransSaveAttendanceInfo_String_CreateDate="createDate";
    public static  final String C_sTransSaveAttendanceInfo_String_Category="category";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsComment="lbsComment";
    public static  final String C_sTransSaveAttendanceInfo_String_ListAttachment="listAttachment";
    
    //获取考勤列表需要传递的key
    public static  final String C_sGetAttendanceListInfo_String_UserId= "userId";
    /**
     * The get and search groups share the values startTime, endTime and size. The user key
     * differs: userId here, ownerId for search.
     */
    public static  final String C_sGetAttendanceListInfo_String_StartTime="startTime";
    public static  final String C_sGetAttendanceListInfo_String_endTime="endTime";
    public static  final String C_sGetAttendanceListInfo_String_Index="index";
    public static  final String C_sGetAttendanceListInfo_String_Size="size";
    
    //搜索考勤列表是需要的key
    public static  final String C_sSearchAttendanceList_String_LbsOwnerId="ownerId";
    public static  final String C_sSearchAttendanceList_String_LbsDepartmentId="departmentId";
    public static  final String C_sSearchAttendanceList_String_LbsStartTime="startTime";
    public static  final String C_sSearchAttendanceList_String_LbsEndTime="endTime";
    /**
     * Search pages with startIndex, while the get request uses index.
     */
    public static  final String C_sSearchAttendanceList_Integer_StartIndex="startIndex";
    public static  final String C_sSearchAttendanceList_Integer_Size="size";
    
    /**
     * LbsUtils stores this value as the record's address code.
     */
    public static  final String C_sTransSaveAttendanceInfo_String_CityCode="cityCode";
    
    
    /**
     * In setCmpLbsBaseInfo, missing values fall back to 0 for master data and form, and to -1 for
     * template and record. The field name has no default.
     */
    public static  final String C_sTransSaveAttendanceInfo_Long_ReferenceFormMasterDataId="referenceFormMasterDataId";
    public static  final String C_sTransSaveAttendanceInfo_Long_LbsId="lbsId";
    public static  final String C_sTransSaveAttendanceInfo_Long_ReferenceSummaryId="referenceSummaryId";
    public static  final String C_sTransSaveAttendanceInfo_Long_ReferenceRecordId="referenceRecordId";
    public static  final String C_sTransSaveAttendanceInfo_Long_ReferenceFormId="referenceFormId";
    public static  final String C_sTransSaveAttendanceInfo_Long_ReferenceTemplateId="referenceTemplateId";
    public static  final String C_sTransSaveAttendanceInfo_String_ReferenceFieldName = "referenceFieldName";
    public static  final String C_sTransSaveAttendanceInfo_String_SenderIds = "senderIds";
    public static  final String C_sTransSaveAttendanceInfo_String_LbsType = "lbsType";
    public static  final String C_sTransSaveAttendanceInfo_String_CurrentUserId = "currentUserId";
}
