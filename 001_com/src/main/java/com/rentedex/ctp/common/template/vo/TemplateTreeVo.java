/*
 * Carries one node of a template tree as plain properties: node id, name, type, parent id, body
 * type, icon skin and several optional ids and flags. It has no logic beyond the constructor's
 * setup.
 */
package com.rentedex.ctp.common.template.vo;

public class TemplateTreeVo {
    private Long   id;
    private String type;

    private Integer categoryType;
    /**
     * These are wrapper Booleans, so a node can leave them unset (null) as distinct from false.
     * Their getters keep the getIs prefix.
     */
    private Boolean isEdoc;
	private Boolean isInfo;
	
    /**
     * Leaves every field null except iconSkin, which starts as an empty string.
     */
    public TemplateTreeVo() {
        
    }

    /**
     * Fills the core tree fields through the setters and resets iconSkin to an empty string. The
     * remaining fields stay null until a caller sets them.
     */
    public TemplateTreeVo(Long id, String name, String type, Long pId, String bodyType) {
        this.setId(id);
        this.setName(name);
        this.setType(type);
        this.setpId(pId);
        this.setIconSkin("");
        this.setBodyType(bodyType);
    }

    /**
     * Returns null when isInfo was never set.
     */
    public Boolean getIsInfo() {
		return isInfo;
	}

	public void setIsInfo(Boolean isInfo) {
		this.isInfo = isInfo;
	}

	/**
	 * Empty string by default, so getIconSkin returns "" rather than null unless a caller stores
	 * null.
	 */
	private String iconSkin="";
    private String fullName;
	private Long   wendanId;
    

    public Long getWendanId() {
        return wendanId;
    }

    public void setWendanId(Long wendanId) {
        this.wendanId = wendanId;
    }

    /**
     * 正文类型
     */
    private String bodyType;

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    private String name;

    /**
     * 工作流ID
     */
    private Long workflowId;

    /**
     * 权限Id
     */
    private String rightId;

    /**
     * 父类Id
     */
    private Long pId;

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    /**
     * The accessor names keep the lower-case p of pId.
     */
    public Long getpId() {
        return pId;
    }

    public void setpId(Long pId) {
        this.pId = pId;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
    }

    private Long formAppId;

    public Boolean getIsEdoc() {
        return isEdoc;
    }

    public void setIsEdoc(Boolean isEdoc) {
        this.isEdoc = isEdoc;
    }

    public String getIconSkin() {
        return iconSkin;
    }

    public void setIconSkin(String iconSkin) {
        this.iconSkin = iconSkin;
    }

    /**
     * combinId is a String while the other ids are Long, and nothing in this class derives it from
     * them.
     */
    public String getCombinId() {
        return combinId;
    }

    public void setCombinId(String combinId) {
        this.combinId = combinId;
    }

    private String combinId;

    public Long getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(Long formAppId) {
        this.formAppId = formAppId;
    }
}
