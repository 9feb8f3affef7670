/*
 * Holds one row of the right table as a mutable bean: a grant from a source, given by fromType,
 * fromId and fromName, to a target, given by toType, toId and toName, with a right type, state,
 * validity dates and unit id. Every field is reached through a plain get/set pair with no
 * validation. Unset numbers read 0, and unset strings and dates read null.
 */
package com.rentedex.ctp.common.po.cap;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class CtpRight extends BasePO{

	/**
	 * Serialization version of this class; if instances are serialized, changing it breaks reading
	 * data written under the old value.
	 */
	private static final long serialVersionUID = -4239765896807628015L;
	
	/**
	 * 表名
	 */
	public static final String tableName = "ctp_cap_right";
	/**
	 * 上级条目
	 */
	private long parentId;
    
	/**
	 * Source type of the grant, held as a long with no defined values in this class; it reads 0
	 * until set.
	 */
	private long fromType;
	
	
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
     * 取值范围：1 用户 ;2 部门； 3 岗位 ；4 角色  5、 单位
     */
    private int toType;   
    /**
     * 取值范围:人员、部门id、岗位、角色id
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
     * 权限类型  1 权限分组使用 ； 2 栏目信息发布权限无过程方式权限 ；
     * 3 栏目信息板报权限无过程方式权限 ；4 按钮权限   5 我要发布 ；6 信息发布人 ；  7 信息管理员
     */
    private int rightType;
    /**
     * 条目状态
     */
    private int state;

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
    
    /**
     * Accepts any int; the values 1 to 5 listed on the field are not enforced, so 0 or 9 would be
     * stored as well.
     */
    public void setToType(int toType) {
		this.toType = toType;
     }
 
    public int getToType() {
		return toType;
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

    /**
     * endDate is not compared with createDate here, and either may be null.
     */
    public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
     }
 
    public Timestamp getEndDate() {
		return endDate;
     }

    /**
     * rightType is likewise unchecked; the numbers in its Javadoc are the only list of values, and
     * this setter takes any other int too.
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
     * orgId defaults to 0, so a right built without calling setOrgId reports unit id 0.
     */
    public void setOrgId(long orgId) {
		this.orgId = orgId;
     }
 
    public long getOrgId() {
		return orgId;
     }
}
