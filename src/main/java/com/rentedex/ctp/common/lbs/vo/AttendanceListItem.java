package com.rentedex.ctp.common.lbs.vo;

import java.util.Date;

/**
 * 定位列表项的显示定义
 *
 */
public class AttendanceListItem {
	
	/**
	 * 所属人id
	 */
	private long ownerId;
	
	/**
	 * 所属部门id
	 */
	private long dptId;
	
	/**
	 * 所属职务级别id
	 */
	private long levelId;
	
	
	/**
	 * 经度
	 */
	private float lbsLongitude;
	
	/**
	 * 纬度
	 */
	private float lbsLatitude;
	
	/**
	 * 经纬度对应地址信息
	 */
	private String lbsAddr;
	
	/**
	 * 经纬度对应地址信息大洲
	 */
	private String lbsContinent;

	/**
	 * 经纬度对应地址信息国家
	 */
	private String lbsCountry;

	/**
	 * 经纬度对应地址信息省或直辖市
	 */
	private String lbsProvince;

	/**
	 * 经纬度对应地址信息市
	 */
	private String lbsCity;

	/**
	 * 经纬度对应地址信息区
	 */
	private String lbsTown;

	/**
	 * 经纬度对应地址信息街道
	 */
	private String lbsStreet;
	
	/**
	 * 经纬度对应地址信息附近信息
	 */
	private String lbsNearAddress;

	/**
	 * 经纬度对应地址信息邮编
	 */
	private String lbsAddressCode;

	/**
	 * 经纬度对应地址类型
	 */
	private int lbsAddressType;
	
	/**
	 * 记录时间
	 */
	private Date createDate;
	
	/**
	 * 定位类别 1-手机上报 2-轨迹定位 3-www上报
	 */
	private int category;
	
	/**
	 * 状态 1-加入队列 2-正常队列 3-轨迹处理队列
	 */
	private int state;
	
	/**
	 * 表单总引用id
	 */
	private long referenceSummaryId;
	
	/**
	 * 表单详细引用id（预留字段）
	 */
	private long referenceRecordId;
	
	/**
	 * 表单主表引用id
	 */
	private long referenceFormId;
	
	/**
	 * 表单字段引用 表单中控件对应字段
	 */
	private String referenceFieldName;
	
	/**
	 * 模板id
	 */
	private long referenceTemplateId;
	
	/**
	 * 备注
	 */
	private String lbsComment;
	
	
	/**
	 * 查询某条数据信息的id
	 */
	private long lbsId;
	
	/**
	 * 表单数据id
	 */
	private long referenceFormMasterDataId;
	

 
    /**
     * Fields are independent plain storage. A setter never checks its value or updates any other
     * field, and strings may be null.
     */
    public String getLbsComment() {
        return lbsComment;
    }

    public void setLbsComment(String lbsComment) {
        this.lbsComment = lbsComment;
    }

    /**
     * Longitude is held as a float and widened to double on read, so it carries float precision
     * (about 7 significant digits). A value set as 116.397f reads back close to, but not exactly,
     * 116.397. Latitude's getter returns the float unchanged.
     */
    public double getLbsLongitude() {
        return lbsLongitude;
    }

    /**
     * 经纬度对应地址信息
     * @return the lbsAddr
     */
    public String getLbsAddr() {
        // The address text is separate from the continent, country, province, city, town and
        // street fields. Setting those never changes this one, so callers must keep them
        // consistent.
        return lbsAddr;
    }

    /**
     * @param lbsAddr the lbsAddr to set
     */
    public void setLbsAddr(String lbsAddr) {
        this.lbsAddr = lbsAddr;
    }

    /**
     * 记录时间
     * @return the createDate
     */
    public Date getCreateDate() {
        // Returns the stored Date instance itself, so a caller that changes it changes this item
        // too.
        return createDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate) {
        // Keeps the reference passed in without copying it. Null means no time was recorded.
        this.createDate = createDate;
    }

    /**
     * 定位类别 1-手机上报 2-轨迹定位 3-WWW上报 
     * @return the category
     */
    public int getCategory() {
        // An item whose category was never set reads 0, which is not one of the listed codes 1-3.
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        // Any int is accepted. Nothing here checks it against the codes 1-3.
        this.category = category;
    }

    /**
     * 所属人id
     * @return the ownerId
     */
    public long getOwnerId() {
        // All ids in this class are primitive longs, so an id that was never set reads 0, not
        // null. A real id of 0 cannot be told apart from a missing one.
        return ownerId;
    }

    /**
     * @param ownerId the ownerId to set
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * 所属部门id
     * @return the dptId
     */
    public long getDptId() {
        return dptId;
    }

    /**
     * @param dptId the dptId to set
     */
    public void setDptId(long dptId) {
        this.dptId = dptId;
    }

    /**
     * 所属职务级别id
     * @return the levelId
     */
    public long getLevelId() {
        return levelId;
    }

    /**
     * @param levelId the levelId to set
     */
    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    /**
     * 纬度 
     * @return the lbsLatitude
     */
    public float getLbsLatitude() {
        return lbsLatitude;
    }

    /**
     * @param lbsLatitude the lbsLatitude to set
     */
    public void setLbsLatitude(float lbsLatitude) {
        this.lbsLatitude = lbsLatitude;
    }

    /**
     * 经纬度对应地址信息大洲
     * @return the lbsContinent
     */
    public String getLbsContinent() {
        return lbsContinent;
    }

    /**
     * @param lbsContinent the lbsContinent to set
     */
    public void setLbsContinent(String lbsContinent) {
        this.lbsContinent = lbsContinent;
    }

    /**
     * 经纬度对应地址信息国家
     * @return the lbsCountry
     */
    public String getLbsCountry() {
        return lbsCountry;
    }

    /**
     * @param lbsCountry the lbsCountry to set
     */
    public void setLbsCountry(String lbsCountry) {
        this.lbsCountry = lbsCountry;
    }

    
    /**
     * 经纬度对应地址信息省或直辖市
     * @return the lbsProvince
     */
    public String getLbsProvince() {
        return lbsProvince;
    }

    /**
     * @param lbsProvince the lbsProvince to set
     */
    public void setLbsProvince(String lbsProvince) {
        this.lbsProvince = lbsProvince;
    }

    /**
     * @return the lbsCity
     */
    public String getLbsCity() {
        return lbsCity;
    }

    /**
     * @param lbsCity the lbsCity to set
     */
    public void setLbsCity(String lbsCity) {
        this.lbsCity = lbsCity;
    }

    /**
     * @return the lbsTown
     */
    public String getLbsTown() {
        return lbsTown;
    }

    /**
     * @param lbsTown the lbsTown to set
     */
    public void setLbsTown(String lbsTown) {
        this.lbsTown = lbsTown;
    }

    /**
     * @return the lbsStreet
     */
    public String getLbsStreet() {
        return lbsStreet;
    }

    /**
     * @param lbsStreet the lbsStreet to set
     */
    public void setLbsStreet(String lbsStreet) {
        this.lbsStreet = lbsStreet;
    }

    /**
     * @return the lbsNearAddress
     */
    public String getLbsNearAddress() {
        return lbsNearAddress;
    }

    /**
     * @param lbsNearAddress the lbsNearAddress to set
     */
    public void setLbsNearAddress(String lbsNearAddress) {
        this.lbsNearAddress = lbsNearAddress;
    }

    /**
     * @return the lbsAddressCode
     */
    public String getLbsAddressCode() {
        return lbsAddressCode;
    }

    /**
     * @param lbsAddressCode the lbsAddressCode to set
     */
    public void setLbsAddressCode(String lbsAddressCode) {
        this.lbsAddressCode = lbsAddressCode;
    }

    /**
     * @return the lbsAddressType
     */
    public int getLbsAddressType() {
        // No codes are listed for the address type, and an unset value reads 0.
        return lbsAddressType;
    }

    /**
     * @param lbsAddressType the lbsAddressType to set
     */
    public void setLbsAddressType(int lbsAddressType) {
        this.lbsAddressType = lbsAddressType;
    }

    /**
     * 状态
     * @return the state
     */
    public int getState() {
        // Listed codes are 1 (queued), 2 (normal queue) and 3 (track processing queue). An unset
        // state reads 0, and the setter accepts any int.
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 表单总引用id
     * @return the referenceSummaryId
     */
    public long getReferenceSummaryId() {
        return referenceSummaryId;
    }

    /**
     * @param referenceSummaryId the referenceSummaryId to set
     */
    public void setReferenceSummaryId(long referenceSummaryId) {
        this.referenceSummaryId = referenceSummaryId;
    }

    /**
     * 表单详细引用id（预留字段）
     * @return the referenceRecordId
     */
    public long getReferenceRecordId() {
        // This is a reserved field. Unless a caller sets it, it reads 0.
        return referenceRecordId;
    }

    /**
     * @param referenceRecordId the referenceRecordId to set
     */
    public void setReferenceRecordId(long referenceRecordId) {
        this.referenceRecordId = referenceRecordId;
    }

    /**
     * 表单主表引用id
     * @return the referenceFormId
     */
    public long getReferenceFormId() {
        return referenceFormId;
    }

    /**
     * @param referenceFormId the referenceFormId to set
     */
    public void setReferenceFormId(long referenceFormId) {
        this.referenceFormId = referenceFormId;
    }

    /**
     * 表单字段引用 表单中控件对应字段
     * @return the referenceFieldName
     */
    public String getReferenceFieldName() {
        return referenceFieldName;
    }

    /**
     * @param referenceFieldName the referenceFieldName to set
     */
    public void setReferenceFieldName(String referenceFieldName) {
        this.referenceFieldName = referenceFieldName;
    }

    /**
     * 模板id
     * @return the referenceTemplateId
     */
    public long getReferenceTemplateId() {
        return referenceTemplateId;
    }

    /**
     * @param referenceTemplateId the referenceTemplateId to set
     */
    public void setReferenceTemplateId(long referenceTemplateId) {
        this.referenceTemplateId = referenceTemplateId;
    }

    /**
     * @param lbsLongitude the lbsLongitude to set
     */
    public void setLbsLongitude(float lbsLongitude) {
        this.lbsLongitude = lbsLongitude;
    }

    /**
     * 查询某条数据信息的id
     * @return the lbsId
     */
    public long getLbsId() {
        return lbsId;
    }

    /**
     * 查询某条数据信息的id
     * @param lbsId
     */
    public void setLbsId(long lbsId) {
        this.lbsId = lbsId;
    }

    /**
     * Like the other ids, this reads 0 when no form data id was set.
     */
    public long getReferenceFormMasterDataId() {
        return referenceFormMasterDataId;
    }

    public void setReferenceFormMasterDataId(long referenceFormMasterDataId) {
        this.referenceFormMasterDataId = referenceFormMasterDataId;
    }
	
	
	
	
}
