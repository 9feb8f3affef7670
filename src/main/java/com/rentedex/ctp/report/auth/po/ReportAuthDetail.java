package com.rentedex.ctp.report.auth.po;

import com.rentedex.ctp.common.po.BasePO;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 灵活报表权限明细表
 *
 */
public class ReportAuthDetail extends BasePO {

	private static final long serialVersionUID = 8330777639180955823L;

	/** 关联ID*/
	private Long reportAuthId;
	/** 资源类型*/
	private Integer resourceType;
	/** 值类型：1-查询，0-上报*/
	private Integer valueType;
	/** 值*/
	private String value;
	/** 角色类型*/
	private String authType;
	/** 报表ID*/
	private Long reportId;

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
	/**
	 * 全部单据
	 */
	public static final String ALL_TEMPLATE = "1";

	/**
	 * @return the reportAuthId
	 */
	public Long getReportAuthId() {
		return reportAuthId;
	}

	/**
	 * @param reportAuthId the reportAuthId to set
	 */
	public void setReportAuthId(Long reportAuthId) {
		this.reportAuthId = reportAuthId;
	}

	/**
	 * @return the resourceType
	 */
	public Integer getResourceType() {
		return resourceType;
	}

	/**
	 * @param resourceType the resourceType to set
	 */
	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @return the valueType
	 */
	public Integer getValueType() {
		return valueType;
	}

	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the reportId
	 */
	public Long getReportId() {
		return reportId;
	}

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
	
	/**
	 * BeanUtils.cloneBean builds a new instance and copies the bean properties, so the copy is
	 * shallow and property objects are shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Preset to this: if cloning throws, the exception is swallowed and the same instance
		// comes back, so CloneNotSupportedException is never raised here.
		ReportAuthDetail cloneBean=this;
		try {
			cloneBean=(ReportAuthDetail)BeanUtils.cloneBean(this);
		} catch(Exception e) {}
		return cloneBean;
	}
}
