package com.rentedex.ctp.common.ctpenumnew.po;

import java.io.Serializable;
import java.util.Date;

/**
 * A use of an enum as the reference list shows it: the module and object that use it and
 * where (EnumReferenceDetailsManager of the use's range and module type fills it).
 */
public class EnumReferenceDetails implements Serializable {

	private static final long serialVersionUID = -3920934208217604316L;

	private Long enumId;
	private Integer moduleType;
	private Long moduleId;
	private String moduleName;
	private String referenceName;
	private Date createDate;

	public Long getEnumId() {
		return enumId;
	}

	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
