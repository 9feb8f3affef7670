/*
 * Wraps a FormBindBean and forwards each adder, remover and setter to it, so changes made through
 * the proxy land on the wrapped bind.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.template.CtpTemplate;

import java.util.List;
import java.util.Map;

/**
 * 表单模板使用代理类
 */
public class FormBindBeanProxy extends BasePO {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Target of every forwarding call; a null target makes those calls throw NullPointerException.
	 */
	private FormBindBean formBindBean;

	public FormBindBeanProxy(FormBindBean formBindBean) {
		this.formBindBean = formBindBean;
	}

	public void addFormBeanAuthBean(FormBindAuthBean formBindAuthBean) {
		formBindBean.addFormBeanAuthBean(formBindAuthBean);
	}

	public void addFlowTemplate(CtpTemplate c) {
		formBindBean.addFlowTemplate(c);
	}

	public void removeFlowTemplate(long id) {
		formBindBean.removeFlowTemplate(id);
	}

	public void setType(String type) {
		formBindBean.setType(type);
	}

	public void setFormCode(String formCode) {
		formBindBean.setFormCode(formCode);
	}

	public void setLogFieldList(List<String> logFieldList) {
		formBindBean.setLogFieldList(logFieldList);
	}

	public void setFormBean(FormBean formBean) {
		formBindBean.setFormBean(formBean);
	}

	public void setFlowTemplateList(List<CtpTemplate> flowTemplateList) {
		formBindBean.setFlowTemplateList(flowTemplateList);
	}

	public void setUnFlowTemplateMap(
			Map<String, FormBindAuthBean> unFlowTemplateMap) {
		formBindBean.setUnFlowTemplateMap(unFlowTemplateMap);
	}

	public FormBindBean getFormBindBean() {
		return formBindBean;
	}

	public void setFormBindBean(FormBindBean formBindBean) {
		// Swapping the target sends all later calls to the new bean, while changes made earlier
		// stay on the previous one.
		this.formBindBean = formBindBean;
	}
}
