/*
 * Holds one configurable permission operation as a bean extending BasePO. It carries an operation
 * code and name, a menu label, a module category id, an icon and wrapped content, creator and
 * modifier audit fields, and the organization account and form app it belongs to. Every member is
 * a plain field with a getter and setter, with no checks or derived values, so a caller always
 * reads back exactly what was last set. The wrapper-typed fields (ids, dates, isSystem, isDelete)
 * stay null until set, while the four primitive boolean flags start false. The codes list holds
 * detailed permission codes and is stored and returned by reference.
 */
package com.rentedex.ctp.common.permission.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.List;

/**
 * 权限 更多操作对象
 *
 */
public class CtpPermissionOperation extends BasePO {

	private static final long serialVersionUID = -5278024739785673226L;
	private Long id;
	private String label;//菜单
	private Integer categoryId;//模块应用，协同
	private String operationCode;//操作code
	private String operationName;//操作名称
	private String icon;//图标
	private String wrapContent;//内容
	private Long createMember;//创建人
	private Date createDate;
	private Long modifyMember;//修改人
	private Date modifyDate;//修改时间
	/**
	 * A Boolean wrapper, like isDelete below, so it can be null as well as true or false; code
	 * that unboxes it must check for null first.
	 */
	private Boolean isSystem;//是否是系统数据
	private Boolean isDelete;//是否删除
	private Long orgAccountId;
	private Long formAppId;
	
	

	
	/**是否有提交*/
	private boolean hasSubmit = false;
	/**是否有流程更改*/
	private boolean hasProcessChange = false;
	/**是否指定回退给我*/
	private boolean isSpecifiesReturnToMe = false;
	/**是否流程变更*/
	private boolean isFlowChange = false;
	
	/**详细权限*/
	private List<String> codes;
	
	
	/**
	 * Overrides BasePO's id accessors so the id is kept in this class's own field.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getWrapContent() {
		return wrapContent;
	}

	public void setWrapContent(String wrapContent) {
		this.wrapContent = wrapContent;
	}

	public Long getCreateMember() {
		return createMember;
	}

	public void setCreateMember(Long createMember) {
		this.createMember = createMember;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getModifyMember() {
		return modifyMember;
	}

	public void setModifyMember(Long modifyMember) {
		this.modifyMember = modifyMember;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

    public Long getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(Long formAppId) {
        this.formAppId = formAppId;
    }

	public boolean isHasSubmit()
	{
	    return hasSubmit;
	}

	public void setHasSubmit(boolean hasSubmit)
	{
	    this.hasSubmit = hasSubmit;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen through this
	 * object; it is null until setCodes is called.
	 */
	public List<String> getCodes()
	{
	    return codes;
	}

	public void setCodes(List<String> codes)
	{
	    this.codes = codes;
	}

	/**
	 * Under JavaBeans naming this accessor pair exposes the property specifiesReturnToMe, without
	 * the is prefix the field carries.
	 */
	public boolean isSpecifiesReturnToMe() {
		return isSpecifiesReturnToMe;
	}

	public void setSpecifiesReturnToMe(boolean isSpecifiesReturnToMe) {
		this.isSpecifiesReturnToMe = isSpecifiesReturnToMe;
	}

	public boolean isHasProcessChange()
	{
	    return hasProcessChange;
	}

	public void setHasProcessChange(boolean hasProcessChange)
	{
	    this.hasProcessChange = hasProcessChange;
	}

	/**
	 * As with specifiesReturnToMe, the bean property exposed here is flowChange, not isFlowChange.
	 */
	public boolean isFlowChange()
	{
	    return isFlowChange;
	}

	public void setFlowChange(boolean isFlowChange)
	{
	    this.isFlowChange = isFlowChange;
	}
}
