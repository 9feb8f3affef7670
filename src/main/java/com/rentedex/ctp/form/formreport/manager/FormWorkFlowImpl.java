/*
 * Workflow select-item provider of type "statistics" that lists a form's reports for workflow
 * nodes and maps chosen report ids back to names. Both lookups resolve the form the same way: by
 * its id or, with no id, the form being edited.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.workflow.wapi.IWorkflowNodeFormSelectItems;
import com.rentedex.ctp.workflow.wapi.SelectItemVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormWorkFlowImpl implements IWorkflowNodeFormSelectItems{
	
	private FormManager formManager;
	
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
	@Override
	public String getType() {

		return "statistics";
	}
	
	@Override
	public List<SelectItemVo> getDataList(Long formID) {
		List<SelectItemVo> selectItemVos = new ArrayList<SelectItemVo>();
		FormBean form = getFormReport(formID);
		List<FormReportBean> reportBeans = form.getFormReportList();
		for (FormReportBean temp:reportBeans){
			// Reports whose definition delete flag is 1 are left out; a null flag counts as not
			// deleted.
			if((temp.getReportDefinition().getDeleteFlag()!=null)&&(1==temp.getReportDefinition().getDeleteFlag()))continue;
			SelectItemVo v = new SelectItemVo();
			v.setName(temp.getReportDefinition().getName());
			v.setId(temp.getReportDefinition().getId());
			v.setTypeName("statistics");
			selectItemVos.add(v);
		}
		return selectItemVos;
	}

	private FormBean getFormReport(Long formID) {
		FormBean form = null;
        if(formID != null) {
        	form = formManager.getForm(formID);
        } else {
        	form = formManager.getEditingForm();
        }
		return form;
	}

	@Override
	public List<String> getNames(Long formID, Long[] reportIDs) {
		FormBean form = getFormReport(formID);
		List<FormReportBean> reportBeans = form.getFormReportList();
		List<String> names = new ArrayList<String>();
		for (FormReportBean temp:reportBeans){
			// Ids are matched by Long equality, and names follow the form's report order. Ids [5,
			// 9] with reports listed 9 then 5 give the name of 9 first, and unmatched ids add
			// nothing.
			if(Arrays.asList(reportIDs).contains(temp.getReportDefinition().getId())){
				names.add(temp.getReportDefinition().getName());
			}
		}
		return names;
	}
	
	

}
