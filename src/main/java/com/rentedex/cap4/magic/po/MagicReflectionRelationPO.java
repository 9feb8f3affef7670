/*
 * Mutable persistence bean for one relation record. It pairs a form and calling point with a
 * caller's businessId/versionId and a callee's calleeBusinessId/calleeVersionId, and adds mapping
 * configuration text, a sort order, a status and timestamps. Callers fill it through setters and
 * read it back through getters. getExportData flattens the exportable fields into a map.
 */
package com.rentedex.cap4.magic.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MagicReflectionRelationPO extends BasePO{

	/**
	 * Primitive fields default to 0 until set, so an unset formId, callingType, status or
	 * invokeSort reads as 0 rather than null.
	 */
	private long formId;
	private String callingPoint;
	private int callingType;
	private int status;
	private String dynamicInvokeToken;
	private String businessId;
	private String versionId;
	
    private String calleeBusinessId;
    private String calleeVersionId;
    
    /**
     * Held as raw text; nothing in this class parses or validates it.
     */
    private String mappingConfig;
	private int invokeSort;
	
	private Date createDate;
	private Date modifyDate;
	
	private String identifier;
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}

	public String getCallingPoint() {
		return callingPoint;
	}

	public void setCallingPoint(String callingPoint) {
		this.callingPoint = callingPoint;
	}

	public int getCallingType() {
		return callingType;
	}

	public void setCallingType(int callingType) {
		this.callingType = callingType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDynamicInvokeToken() {
		return dynamicInvokeToken;
	}

	public void setDynamicInvokeToken(String dynamicInvokeToken) {
		this.dynamicInvokeToken = dynamicInvokeToken;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getCalleeBusinessId() {
		return calleeBusinessId;
	}

	public void setCalleeBusinessId(String calleeBusinessId) {
		this.calleeBusinessId = calleeBusinessId;
	}

	public String getCalleeVersionId() {
		return calleeVersionId;
	}

	public void setCalleeVersionId(String calleeVersionId) {
		this.calleeVersionId = calleeVersionId;
	}

	public String getMappingConfig() {
		return mappingConfig;
	}

	public void setMappingConfig(String mappingConfig) {
		this.mappingConfig = mappingConfig;
	}

	public int getInvokeSort() {
		return invokeSort;
	}

	public void setInvokeSort(int invokeSort) {
		this.invokeSort = invokeSort;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * Builds a new HashMap on each call with eleven entries keyed by the field names. Primitives
	 * are boxed, formId to Long and the ints to Integer, and unset String fields are stored as
	 * null values, which HashMap permits. identifier, createDate and modifyDate are not exported
	 * and nothing from BasePO is added, so the map cannot rebuild a full record.
	 */
	public Map<String, Object> getExportData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("formId", getFormId());
		data.put("callingPoint", getCallingPoint());
		data.put("callingType", getCallingType());
		data.put("status", getStatus());
		data.put("dynamicInvokeToken", getDynamicInvokeToken());
		data.put("businessId", getBusinessId());
		data.put("versionId", getVersionId());
		data.put("calleeBusinessId", getCalleeBusinessId());
		data.put("calleeVersionId", getCalleeVersionId());
		data.put("mappingConfig", getMappingConfig());
		data.put("invokeSort", getInvokeSort());
		return data;
	}
	
}
