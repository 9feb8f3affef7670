/*
 * Bundles the inputs for a form calculation run. These are the form, field and master data beans,
 * the record and module ids, the permission view, and flags choosing extra work such as HTML
 * output, serial numbers, attributes, system relations and sub-form relations. The same object
 * returns output through resultMap. clone makes a new instance that shares every reference.
 */
package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;

import java.io.Serializable;
import java.util.Map;

public class FormCalcParamVO  extends BasePO implements Serializable{
	
	private FormBean formBean;
	private FormFieldBean formFieldBean;
	private FormDataMasterBean masterBean;
	/**
	 * recordId and moduleId are boxed Longs and may be null, unlike the boolean flags, which
	 * default to false.
	 */
	private Long recordId;
	//计算后执行后接收返回值resultmap.
	private Map<String, Object> resultMap;
	private FormAuthViewBean authViewBean;
	private boolean needHtml;
	private boolean needDealSysRelation;
	private boolean needCalSN;
	private boolean needAttr;
	private Long moduleId;
	
	//是否计算子表单
	private boolean calcSubRelation;

	@Override
	public FormCalcParamVO clone() throws CloneNotSupportedException {
		// Builds a fresh instance instead of calling super.clone and copies the twelve fields
		// declared here one by one. A field added to this class must also be copied here, or the
		// clone keeps its default.
		FormCalcParamVO paramVO = new FormCalcParamVO();
		paramVO.setFormBean(this.formBean);
		paramVO.setMasterBean(this.masterBean);
		paramVO.setAuthViewBean(this.authViewBean);
		paramVO.setNeedHtml(this.needHtml);
		paramVO.setNeedDealSysRelation(this.needDealSysRelation);
		paramVO.setFormFieldBean(this.formFieldBean);
		paramVO.setRecordId(this.recordId);
		// resultMap is the same map object, so results written during a calculation on the copy
		// also appear in the original's map. The beans are shared the same way, not deep-copied.
		paramVO.setResultMap(this.resultMap);
		paramVO.setNeedCalSN(this.needCalSN);
		paramVO.setNeedAttr(this.needAttr);
		paramVO.setModuleId(this.moduleId);
		paramVO.setCalcSubRelation(this.calcSubRelation);
		// The body never throws the declared CloneNotSupportedException.
		return paramVO;
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public FormFieldBean getFormFieldBean() {
		return formFieldBean;
	}

	public void setFormFieldBean(FormFieldBean formFieldBean) {
		this.formFieldBean = formFieldBean;
	}

	public FormDataMasterBean getMasterBean() {
		return masterBean;
	}

	public void setMasterBean(FormDataMasterBean masterBean) {
		this.masterBean = masterBean;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, Object> resultMap) {
		this.resultMap = resultMap;
	}

	public FormAuthViewBean getAuthViewBean() {
		return authViewBean;
	}

	public void setAuthViewBean(FormAuthViewBean authViewBean) {
		this.authViewBean = authViewBean;
	}

	public boolean isNeedHtml() {
		return needHtml;
	}

	public void setNeedHtml(boolean needHtml) {
		this.needHtml = needHtml;
	}

	public boolean isNeedDealSysRelation() {
		return needDealSysRelation;
	}

	public void setNeedDealSysRelation(boolean needDealSysRelation) {
		this.needDealSysRelation = needDealSysRelation;
	}

	public boolean isNeedAttr() {
		return needAttr;
	}

	public void setNeedAttr(boolean needAttr) {
		this.needAttr = needAttr;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isNeedCalSN() {
		return needCalSN;
	}

	public void setNeedCalSN(boolean needCalSN) {
		this.needCalSN = needCalSN;
	}

	public boolean isCalcSubRelation() {
		return calcSubRelation;
	}

	public void setCalcSubRelation(boolean calcSubRelation) {
		this.calcSubRelation = calcSubRelation;
	}
	
	
}
