package com.rentedex.ctp.organization.bo;

import java.io.Serializable;

/**
 * A typed reference to an organisation entity (type is an ORGENT_TYPE name).
 */
public class OrgTypeIdBO implements Serializable {
	private Long id;
	private String type;
	private Long departmentId;
	private Long postId;
	private Long lId;
	private Boolean include;

	private static final long serialVersionUID = 1L;

	public OrgTypeIdBO() {
	}

	public OrgTypeIdBO(Long id, String type) {
		this.id = id;
		this.type = type;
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

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public Long getLId() {
		return lId;
	}

	public void setLId(Long lId) {
		this.lId = lId;
	}

	public Boolean getInclude() {
		return include;
	}

	public void setInclude(Boolean include) {
		this.include = include;
	}
}
