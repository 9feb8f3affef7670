/*
 * Holds one row of the right-member table as a mutable bean, pairing a source (fromType, fromId,
 * fromName) with a single toId and toName, plus right type, state, validity dates and unit id.
 * Next to CtpRight it has no toType field and adds the attitude and track ints. All access is
 * through plain get/set pairs with no validation; unset numbers read 0 and unset strings and dates
 * read null.
 */
package com.rentedex.ctp.common.po.cap;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class CtpRightMember extends BasePO {

	/**
	 * Fixes the version of the serialized form; if instances are serialized, changing it makes
	 * data written under the old value unreadable.
	 */
	private static final long serialVersionUID = 6557424471547465170L;
	
	public static final String tableName = "ctp_cap_right_member";
	/**
	 * 上级条目
	 */
	private long parentId;
	/**权限来源类型
	 */
	private long fromType;
	/**权限来源
	 */
	private long fromId;
	
    /**
     * 发起人条目名称:如果发起人为单位，则必须有内容
     */
    private String fromName;
    
    /**
     * 附加数据:目前为用户代码，冗余存储
     */
    private String formObj;
	
    /**
     * Target id of the member row; with no toType beside it, this class does not record what kind
     * of target the id is.
     */
    private long toId;

    /**
     * 取值范围:发布类型为4时，这个字段为空值
     */
    private String toName; 
    /**
     * 创建日期
     */
    private Timestamp createDate;
    /**
     * 结束日期
     */
    private Timestamp endDate;
    /**
     * 权限类型2 栏目信息发布权限无过程方式权限 ；
     * 3 栏目信息板报权限无过程方式权限 ；4 按钮权限   5 我要发布 ；6 信息发布人 ；  7 信息管理员
     */
    private int rightType;
    /**
     * 条目状态
     */
    private int state;
    /**
     * 是否表态
     */
    private int attitude;
    /**
     * 是否跟踪
     */
    private int track;

    /**
     * 单位id
     */
    private long orgId;

    
    public void setParentId(long parentId) {
		this.parentId = parentId;
    }
 
    public long getParentId() {
		return parentId;
    }
    
    
    
    
    public void setFromType(long fromType) {
		this.fromType = fromType;
    }
 
    public long getFromType() {
		return fromType;
    }

    public void setFromId(long fromId) {
		this.fromId = fromId;
     }
 
    public long getFromId() {
		return fromId;
     }

    public void setFromName(String fromName) {
		this.fromName = fromName;
     }
 
    public String getFromName() {
		return fromName;
     }

    public void setFormObj(String formObj) {
		this.formObj = formObj;
     }
 
    public String getFormObj() {
		return formObj;
     }
    

    public void setToId(long toId) {
		this.toId = toId;
     }
 
    public long getToId() {
		return toId;
     }

    public void setToName(String toName) {
		this.toName = toName;
     }
 
    public String getToName() {
		return toName;
     }

    public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
     }
 
    public Timestamp getCreateDate() {
		return createDate;
     }

    public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
     }
 
    public Timestamp getEndDate() {
		return endDate;
     }

    /**
     * Takes any int, including 1, which the field's Javadoc omits although CtpRight lists it;
     * nothing here limits the value.
     */
    public void setRightType(int rightType) {
		this.rightType = rightType;
     }
 
    public int getRightType() {
		return rightType;
     }

    public void setState(int state) {
		this.state = state;
     }
 
    public int getState() {
		return state;
     }
    /**
     * attitude and track are plain ints with no set of values defined in this class; both read 0
     * until set.
     */
    public void setAttitude(int attitude) {
		this.attitude = attitude;
     }
 
    public int getAttitude() {
		return attitude;
     }
    
    public void setTrack(int track) {
		this.track = track;
     }
 
    public int getTrack() {
		return track;
     }




	/**
	 * orgId defaults to 0, so a member row built without calling setOrgId reports unit id 0.
	 */
	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}




	public long getOrgId() {
		return orgId;
	}
}
