/*
 * Forwards the master row's setters to the wrapped FormDataMasterBean: state, start, approve,
 * ratify and modify data, finished flag, sort, sub tables, relation records and constant field
 * values. addFieldValue with a record id sends a value either to the master row or to one
 * sub-table row, chosen by the target field.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormRelationRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Keeps the master bean in its own field and, through the parent, as formDataBean. After
 * construction both refer to the same object. setFormDataMasterBean updates both references, so
 * the inherited setId and addFieldValue(String, Object) reach the new bean.
 */
public class FormDataMasterBeanProxy extends FormDataBeanProxy{
	private static final long serialVersionUID = 1L;
	/**
	 * 被代理的主表数据Bean
	 */
	private FormDataMasterBean formDataMasterBean;
	

	public void setConstantFieldValue(){
		formDataMasterBean.setConstantFieldValue();
	}

	/**
	 * Appends a row to the named sub table of the wrapped master; the recordId overload below
	 * passes that id through as well.
	 */
	public void addSubData(String subTableName, FormDataSubBean subData){
		formDataMasterBean.addSubData(subTableName, subData);
	}
	public void addSubData(String subTableName, FormDataSubBean subData, Long recordId){
		formDataMasterBean.addSubData(subTableName, subData, recordId);
	}
	/**
	 * Passes the whole row list for one sub table to the wrapped master.
	 */
	public void setSubData(String subTableName, List<FormDataSubBean> subDataList){
		formDataMasterBean.setSubData(subTableName, subDataList);
	}
	/**
	 * A master field writes to the master row. Any other field finds the sub row by its owner
	 * table name and recordId. For example, a field of sub table t1 with recordId 7 sets that
	 * field on row 7 of t1.
	 */
	public void addFieldValue(Long recordId, FormFieldBean resultFormFieldBean, Object value) throws BusinessException{
		FormDataBean formData = null;
		if(resultFormFieldBean.isMasterField()) {
		    formData = this.formDataMasterBean;
		}
		else {
			formData = this.formDataMasterBean.getFormDataSubBeanById(resultFormFieldBean.getOwnerTableName(), recordId);
		}
		formData.addFieldValue(resultFormFieldBean.getName(), value);
	}
	public void setState(int state){
		formDataMasterBean.setState(state);
	}
	public void setStartMemberId(long startMemberId){
		formDataMasterBean.setStartMemberId(startMemberId);
	}
	public void setStartDate(Date startDate){
		formDataMasterBean.setStartDate(startDate);
	}
	public void setApproveMemberId(long approveMemberId){
		formDataMasterBean.setApproveMemberId(approveMemberId);
	}
	public void setApproveDate(Date approveDate){
		formDataMasterBean.setApproveDate(approveDate);
	}
	public void setFinishedFlag(int finishedFlag){
		formDataMasterBean.setFinishedFlag(finishedFlag);
	}
	public void setSort(int sort){
		formDataMasterBean.setSort(sort);
	}
	public void setRatifyFlag(int ratifyFlag){
		formDataMasterBean.setRatifyFlag(ratifyFlag);
	}
	public void setRatifyMemberId(long ratifyMemberId){
		formDataMasterBean.setRatifyMemberId(ratifyMemberId);
	}
	public void setRatifyDate(Date ratifyDate){
		formDataMasterBean.setRatifyDate(ratifyDate);
	}
	/**
	 * Replaces the whole map from sub-table names to row lists on the wrapped master.
	 */
	public void setSubTables(Map<String, List<FormDataSubBean>> subTables){
		formDataMasterBean.setSubTables(subTables);
	}
	public void setFormRelationRecordMap(Map<String, FormRelationRecord> formRelationRecordMap){
		formDataMasterBean.setFormRelationRecordMap(formRelationRecordMap);
	}
	public void setModifyMemberId(long modifyMemberId){
		formDataMasterBean.setModifyMemberId(modifyMemberId);
	}
	public void setModifyDate(Date modifyDate){
		formDataMasterBean.setModifyDate(modifyDate);
	}
	public FormDataMasterBean getFormDataMasterBean() {
		return formDataMasterBean;
	}
	
	public void setFormDataMasterBean(FormDataMasterBean formDataMasterBean) {
		this.formDataMasterBean = formDataMasterBean;
		super.setFormDataBean(formDataMasterBean);
	}
	public FormDataMasterBeanProxy(FormDataMasterBean formDataBean){
		// The parent constructor stores the same object as formDataBean, so the inherited setId
		// and addFieldValue(String, Object) reach the master bean.
		super(formDataBean);
		this.formDataMasterBean = formDataBean;
		super.setFormDataBean(formDataBean);
	}
}
