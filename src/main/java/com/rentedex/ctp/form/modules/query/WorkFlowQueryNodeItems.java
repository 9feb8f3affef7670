/*
 * Supplies workflow nodes with a form's shared queries as selectable items of type "query", and
 * maps query ids back to their names. Both lookups get the form through getFormBean, where a null
 * formId means the form being edited. formManager must be set through setFormManager before either
 * is called.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.workflow.wapi.IWorkflowNodeFormSelectItems;
import com.rentedex.ctp.workflow.wapi.SelectItemVo;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowQueryNodeItems implements IWorkflowNodeFormSelectItems {
	private FormManager formManager;
	public String getType() {
		return "query";
	}

	public List<SelectItemVo> getDataList(Long formId) {
		FormBean fb = this.getFormBean(formId);
		List<FormQueryBean> queryBeans = fb.getFormQueryList();
		List<SelectItemVo> vos = new ArrayList<SelectItemVo>();
		for (FormQueryBean queryBean : queryBeans) {
			// Personal queries are left out, so only shared ones can be picked.
			if (!queryBean.isMyQuery()) {
				SelectItemVo vo = new SelectItemVo();
				vo.setId(queryBean.getId());
				vo.setName(queryBean.getName());
				vo.setTypeName("query");
				vos.add(vo);
			}
		}
		return vos;
	}

	public List<String> getNames(Long formId,Long[] ids) {
		List<String> names = new ArrayList<String>();
		FormBean fb = this.getFormBean(formId);
		// A null or empty ids array yields an empty list.
		if (null != ids && ids.length > 0) {
			for (Long id : ids) {
				FormQueryBean queryBean = fb.getFormQueryBean(id.longValue());
				if (queryBean != null) {
					names.add(queryBean.getName());
				} else {
					// The empty string keeps names aligned with ids by index, e.g. ids {5, 9} with
					// 9 unknown gives [name of 5, ""].
					names.add("");
				}
			}
		}
		return names;
	}

	private FormBean getFormBean(Long formId) {
		FormBean fb;
		if (formId == null) {
			fb = formManager.getEditingForm();
		} else {
			fb = formManager.getForm(formId);
		}
		return fb;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
}
