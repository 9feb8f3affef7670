/*
 * Holds a serializable snapshot of selected CtpTemplate fields for caching. The constructor copies
 * fields out of a CtpTemplate, and toCtpTemplate builds a fresh CtpTemplate back from them. isDiff
 * compares a snapshot with a live template and reports whether any tracked field differs. authIds
 * is filled only through its setter; neither the constructor nor toCtpTemplate touches it.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.po.template.CtpTemplate;

import java.io.Serializable;
import java.util.List;

public class CtpTemplateCache implements Serializable {

    private static final long serialVersionUID = 6036414182255006425L;
    private Long id;
    private String subject;
    private Long categoryId;
    private Integer moduleType;
    private String type;
    private String bodyType;
    private Long formAppId;
    private Integer state;
    private Long orgAccountId;

    private Boolean system;
    private Long workflowId;
    private Long memberId;
	private Long formParentId;
  	private Boolean delete;
  	
  	private List<Long> authIds;

  	
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getModuleType() {
        return moduleType;
    }

    public void setModuleType(Integer moduleType) {
        this.moduleType = moduleType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public void setFormAppId(Long formAppId) {
        this.formAppId = formAppId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public List<Long> getAuthIds() {
		return authIds;
	}

	public void setAuthIds(List<Long> authIds) {
		this.authIds = authIds;
	}

	/**
	 * Copies fourteen fields; t must be non-null, because the first getter call dereferences it.
	 */
	public CtpTemplateCache(CtpTemplate t) {
        setId(t.getId());
        setSubject(t.getSubject());
        setCategoryId(t.getCategoryId());
        setModuleType(t.getModuleType());
        setType(t.getType());

        setBodyType(t.getBodyType());

        setFormAppId(t.getFormAppId());
        setState(t.getState());
        setOrgAccountId(t.getOrgAccountId());
        setSystem(t.isSystem());
        setWorkflowId(t.getWorkflowId());
        setFormParentId(t.getFormParentid());
        setMemberId(t.getMemberId());
        setDelete(t.isDelete());
    }

    /**
     * Returns true when either argument is null. Otherwise a field counts as changed only when its
     * cached value is non-null and not equal to the new one, so a null cached subject never flags
     * a change even if the new subject is set. moduleType, formAppId, orgAccountId and system are
     * not compared. Example: cached subject "A" and new subject "B" give true; a null cached
     * subject with new subject "B", and everything else equal, gives false.
     */
    public static boolean isDiff(CtpTemplateCache oldT,  final CtpTemplate newT) {
    	if(oldT == null || newT == null) return true;
    	
    	// The delete flag is handled separately because null counts on both sides. Both null means
    	// equal. A null cached flag with a non-null new flag means changed. A non-null cached flag
    	// differs from a null new flag, because equals(null) is false.
    	boolean deleteDif = true;
    	if(oldT.getDelete() == null){
    		if(newT.isDelete() == null)
    			deleteDif = false;
    		else 
    			deleteDif = true;
    	}	
    	else{
    		deleteDif = !oldT.getDelete().equals(newT.isDelete());
    	}
    			
		return (oldT.getSubject() != null && !oldT.getSubject().equals(newT.getSubject()))
				|| (oldT.getCategoryId() != null && !oldT.getCategoryId().equals(newT.getCategoryId()))
				|| (oldT.getType() != null && !oldT.getType().equals(newT.getType()))
				|| (oldT.getBodyType() != null && !oldT.getBodyType().equals(newT.getBodyType()))
				|| (oldT.getState() != null && !oldT.getState().equals(newT.getState()))
				|| (oldT.getFormParentId() != null && !oldT.getFormParentId().equals(newT.getFormParentid()))
				|| (oldT.getWorkflowId() != null && !oldT.getWorkflowId().equals(newT.getWorkflowId()))
				|| (oldT.getMemberId() != null && !oldT.getMemberId().equals(newT.getMemberId()))
				|| (deleteDif);
	}

	public Long getFormParentId() {
		return formParentId;
	}

	public void setFormParentId(Long formParentId) {
		this.formParentId = formParentId;
	}

	/**
	 * Builds a new CtpTemplate from the snapshot, so any field the snapshot does not hold keeps
	 * whatever value CtpTemplate's constructor sets.
	 */
	public CtpTemplate toCtpTemplate(){
		CtpTemplate t = new CtpTemplate();
		t.setId(getId());
		t.setSubject(getSubject());
		t.setCategoryId(getCategoryId());
		t.setModuleType(getModuleType());
        t.setType(getType());
        t.setBodyType(getBodyType());
        t.setFormAppId(getFormAppId());
        t.setState(getState());
        t.setOrgAccountId(getOrgAccountId());
        t.setSystem(getSystem());
        t.setWorkflowId(getWorkflowId());
        t.setFormParentid(getFormParentId());
        t.setMemberId(getMemberId());
        t.setDelete(getDelete());
		
		return t;
	}
	
	
}
