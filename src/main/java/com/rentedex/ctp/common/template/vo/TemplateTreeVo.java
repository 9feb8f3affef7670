/*
 * Holds one node of a template tree as a plain mutable bean. An id and a parent id (pId) link the
 * nodes, and the other fields carry display and template data. Either argument constructor fills
 * the core node fields through the setters and sets iconSkin to an empty string; every other field
 * is set afterwards through the setters. No method checks or derives a value, so any field except
 * the two primitive flags accepts null.
 */
package com.rentedex.ctp.common.template.vo;

public class TemplateTreeVo {
    private Long id;
    private String type;
    private Integer categoryType;
    private Boolean isEdoc;
    private Boolean isInfo;
    private String combinId;
    private String bodyType;
    private Long formAppId;

	/**
	 * Leaves every field at its declared default: iconSkin is empty, affairCount is 0, isCAP4 is
	 * false, isSystem is true, and the rest are null.
	 */
	public TemplateTreeVo() {}
    public TemplateTreeVo(Long id, String name, String type, Long pId,
			String bodyType) {
		setId(id);
		setName(name);
		setType(type);
		setpId(pId);
		setIconSkin("");
		setBodyType(bodyType);
	}
    /**
     * Works like the five-argument constructor but also stores affairCount, which replaces the
     * default 0. Passing null leaves the count null rather than 0.
     */
    public TemplateTreeVo(Long id, String name, String type, Long pId,
			String bodyType,Integer affairCount) {
		setId(id);
		setName(name);
		setType(type);
		setpId(pId);
		setIconSkin("");
		setBodyType(bodyType);
		this.setAffairCount(affairCount);
	}
    /**
     * Java runs these initializers before either constructor body, even though the fields are
     * declared after the constructors. The defaults below are therefore in place when the
     * constructors call their setters.
     */
    private boolean isCAP4 = false;
	private boolean isSystem = true;
    private String name;
    private Long pId;
    private String rightId;
	private Long workflowId;
	private String iconSkin = "";
	private String fullName;
	private Long wendanId;
	/**
	 * Starts at 0, so a node built with the five-argument constructor reports a count of 0 rather
	 * than null.
	 */
	private Integer affairCount=0;
    private Long formParentid;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getCategoryType() {
		return categoryType;
	}
	public void setCategoryType(Integer categoryType) {
		this.categoryType = categoryType;
	}
	public Boolean getIsEdoc() {
		return isEdoc;
	}
	public void setIsEdoc(Boolean isEdoc) {
		this.isEdoc = isEdoc;
	}
	public Boolean getIsInfo() {
		return isInfo;
	}
	public void setIsInfo(Boolean isInfo) {
		this.isInfo = isInfo;
	}
	public String getCombinId() {
		return combinId;
	}
	public void setCombinId(String combinId) {
		this.combinId = combinId;
	}

	public String getBodyType() {
		return bodyType;
	}
	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
	public Long getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
	public boolean isCAP4() {
		return isCAP4;
	}
	public void setCAP4(boolean isCAP4) {
		this.isCAP4 = isCAP4;
	}
	public boolean isSystem() {
		return isSystem;
	}
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getpId() {
		return pId;
	}
	public void setpId(Long pId) {
		this.pId = pId;
	}
	public String getRightId() {
		return rightId;
	}
	public void setRightId(String rightId) {
		this.rightId = rightId;
	}
	public Long getWorkflowId() {
		return workflowId;
	}
	public void setWorkflowId(Long workflowId) {
		this.workflowId = workflowId;
	}
	public String getIconSkin() {
		return iconSkin;
	}
	public void setIconSkin(String iconSkin) {
		this.iconSkin = iconSkin;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public Long getWendanId() {
		return wendanId;
	}
	public void setWendanId(Long wendanId) {
		this.wendanId = wendanId;
	}
	public Integer getAffairCount() {
		return affairCount;
	}
	public void setAffairCount(Integer affairCount) {
		this.affairCount = affairCount;
	}
	public Long getFormParentid() {
		return formParentid;
	}
	public void setFormParentid(Long formParentid) {
		this.formParentid = formParentid;
	}
	
	
}
