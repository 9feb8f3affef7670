/*
 * Holds one location check-in record: coordinates, an address split into parts, the owner with
 * their department and level, the time, category and state, and ids tying the record to a form row
 * and field. The id comes from BasePO. LbsUtils.setCmpLbsBaseInfo fills a new instance from
 * request parameters, and convertAttendanceListItem copies part of it into a list item. Primitive
 * fields hold 0 until set, so an unset id and an id of 0 look the same.
 */
package com.rentedex.ctp.common.lbs.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

public class CmpLBSBase extends BasePO implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across builds; changing it makes previously
	 * serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -8036919783881500593L;

	private long ownerId;//创建人

    /**
     * Department and level are copied from the current user's organization member when LbsUtils
     * builds the record, not taken from request parameters.
     */
    private long dptId;//部门

    private long levelId;//职务

    /**
     * Stored as float, which keeps about seven significant digits. At a longitude near 116 the gap
     * between adjacent floats is 2^-17, about 0.0000076, so digits past the fifth decimal place
     * are rounded away.
     */
    private float lbsLongitude;//经度

    private float lbsLatitude;
    
    private String lbsAddr;
    
    private String lbsContinent;
    
    private String lbsCountry;
    
    private String lbsProvince;
    
    private String lbsCity;
    
    private String lbsTown;
    
    private String lbsStreet;
    
    private String lbsNearAddress;
    
    /**
     * Receives the request's cityCode value without a blank check, so it stays null when that key
     * is absent.
     */
    private String lbsAddressCode;
    
    /**
     * LbsUtils sets 2 for every new record, the value its comment there ties to addresses in
     * China.
     */
    private int lbsAddressType;
    
    /**
     * Either parsed from the request at minute precision or, when the request gives none, set to
     * the time the record was built.
     */
    private Date createDate;//创建时间
    
    private int category;//补签类型 
    
    /**
     * LbsUtils sets 1 for each new record.
     */
    private int state;
    
    /**
     * Not filled by LbsUtils, so new records keep 0 here.
     */
    private long referenceSummaryId;

    private long referenceRecordId;//表单主表项（多录一对多的情况，属于哪行id）

    private long referenceFormId;

    private String referenceFieldName;//控件名称

    /**
     * When the request omits them, template and record ids default to -1, whereas form id and form
     * data id default to 0.
     */
    private long referenceTemplateId;

    private long referenceFormMasterDataId;//表单表ID（此表单数据id）

    private String lbsComment;//补签意见

    private int lbsType;

    private String senderId;//用户ID和表单该字段相同化，表单根据用户ID获取表单数据id，lbsId（查看地图专用id）

    /**
     * The ext fields, lbsType, lbsNearAddress and senderId are not set by LbsUtils and keep their
     * defaults there.
     */
    private long ext1;

    private int ext2;

    private String ext3;

    private String ext4;

    private String ext5;
    
    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getDptId() {
        return dptId;
    }

    public void setDptId(long dptId) {
        this.dptId = dptId;
    }
	public float getLbsLongitude() {
		return lbsLongitude;
	}

	public void setLbsLongitude(float lbsLongitude) {
		this.lbsLongitude = lbsLongitude;
	}

	public float getLbsLatitude() {
		return lbsLatitude;
	}

	public void setLbsLatitude(float lbsLatitude) {
		this.lbsLatitude = lbsLatitude;
	}

	public String getLbsAddr() {
		return lbsAddr;
	}

	public void setLbsAddr(String lbsAddr) {
		this.lbsAddr = lbsAddr;
	}

	public String getLbsContinent() {
		return lbsContinent;
	}

	public void setLbsContinent(String lbsContinent) {
		this.lbsContinent = lbsContinent;
	}

	public String getLbsCountry() {
		return lbsCountry;
	}

	public void setLbsCountry(String lbsCountry) {
		this.lbsCountry = lbsCountry;
	}

	public String getLbsProvince() {
		return lbsProvince;
	}

	public void setLbsProvince(String lbsProvince) {
		this.lbsProvince = lbsProvince;
	}

	public String getLbsCity() {
		return lbsCity;
	}

	public void setLbsCity(String lbsCity) {
		this.lbsCity = lbsCity;
	}

	public String getLbsTown() {
		return lbsTown;
	}

	public void setLbsTown(String lbsTown) {
		this.lbsTown = lbsTown;
	}

	public String getLbsStreet() {
		return lbsStreet;
	}

	public void setLbsStreet(String lbsStreet) {
		this.lbsStreet = lbsStreet;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	public long getReferenceSummaryId() {
		return referenceSummaryId;
	}

	public void setReferenceSummaryId(long referenceSummaryId) {
		this.referenceSummaryId = referenceSummaryId;
	}

	public long getReferenceFormId() {
		return referenceFormId;
	}

	public void setReferenceFormId(long referenceFormId) {
		this.referenceFormId = referenceFormId;
	}

	public long getReferenceTemplateId() {
		return referenceTemplateId;
	}

	public void setReferenceTemplateId(long referenceTemplateId) {
		this.referenceTemplateId = referenceTemplateId;
	}

	public long getLevelId() {
		return levelId;
	}


	public void setLevelId(long levelId) {
		this.levelId = levelId;
	}


	public String getLbsNearAddress() {
		return lbsNearAddress;
	}


	public void setLbsNearAddress(String lbsNearAddress) {
		this.lbsNearAddress = lbsNearAddress;
	}


	public String getLbsAddressCode() {
		return lbsAddressCode;
	}


	public void setLbsAddressCode(String lbsAddressCode) {
		this.lbsAddressCode = lbsAddressCode;
	}


	public int getLbsAddressType() {
		return lbsAddressType;
	}


	public void setLbsAddressType(int lbsAddressType) {
		this.lbsAddressType = lbsAddressType;
	}


	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public long getReferenceRecordId() {
		return referenceRecordId;
	}


	public void setReferenceRecordId(long referenceRecordId) {
		this.referenceRecordId = referenceRecordId;
	}


	public String getReferenceFieldName() {
		return referenceFieldName;
	}


	public void setReferenceFieldName(String referenceFieldName) {
		this.referenceFieldName = referenceFieldName;
	}


	public String getLbsComment() {
		return lbsComment;
	}


	public void setLbsComment(String lbsComment) {
		this.lbsComment = lbsComment;
	}
	
	/**
	 * The only reference id that convertAttendanceListItem carries into the list item.
	 */
	public long getReferenceFormMasterDataId() {
		return referenceFormMasterDataId;
	}

	public void setReferenceFormMasterDataId(long referenceFormMasterDataId) {
		this.referenceFormMasterDataId = referenceFormMasterDataId;
	}
	
	public int getLbsType() {
		return lbsType;
	}

	public void setLbsType(int lbsType) {
		this.lbsType = lbsType;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public long getExt1() {
		return ext1;
	}


	public void setExt1(long ext1) {
		this.ext1 = ext1;
	}


	public int getExt2() {
		return ext2;
	}


	public void setExt2(int ext2) {
		this.ext2 = ext2;
	}


	public String getExt3() {
		return ext3;
	}


	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}


	public String getExt4() {
		return ext4;
	}


	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}


	public String getExt5() {
		return ext5;
	}


	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}
	
	
}
