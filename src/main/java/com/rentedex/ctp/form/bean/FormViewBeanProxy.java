/*
 * Wraps a FormViewBean so form code can fill a view through this object while each setter writes
 * straight into the wrapped bean. setId is the one value kept on both objects. addAuthorizaton
 * forwards too, so permission operations follow FormViewBean's active and deleted handling.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;

/**
 * 由于Hibernate处理List<XMLBasePO>list,设计了中间对象FormViewBeanProxy，将页面须要显示的信息面入到中间对象，FormViewBean的
 * 父类为待数据库保存的信息
 */
public class FormViewBeanProxy extends BasePO {
	private static final long serialVersionUID = 1L;
	private FormViewBean formViewBean;

	public FormViewBeanProxy(FormViewBean formViewBean) {
		this.formViewBean = formViewBean;
	}

	@Override
	public void setId(Long id) {
		// The id is stored on both the proxy and the wrapped view, so the two stay equal; other
		// setters store only on the wrapped view.
		super.setId(id);
		this.formViewBean.setId(id);
	}

	/**
	 * 给表单视图添加权限操作
	 * 
	 * @param formAuthorizationBean
	 */
	public void addAuthorizaton(FormAuthViewBean formAuthorizationBean) {
		this.formViewBean.addAuthorizaton(formAuthorizationBean);
	}

	// ====================================Setter/Getter================================
	public void setFormBeanId(long formBeanId) {
		this.formViewBean.setFormBeanId(formBeanId);
	}

	public void setFormViewName(String formViewName) {
		this.formViewBean.setFormViewName(formViewName);
	}

	public void setFormViewType(String formViewType) {
		this.formViewBean.setFormViewType(formViewType);
	}

	public void setFormViewContent(String formViewContent) {
		this.formViewBean.setFormViewContent(formViewContent);
	}

	public void setFormViewContentType(String formViewContentType) {
		this.formViewBean.setFormViewContentType(formViewContentType);
	}

	public void setFormViewFileName(String formViewFileName) {
		this.formViewBean.setFormViewFileName(formViewFileName);
	}

	public void setEngine(String engine) {
		this.formViewBean.setEngine(engine);
	}

	public void setOperations(List<FormAuthViewBean> operations) {
		this.formViewBean.setOperations(operations);
	}

	public FormViewBean getFormViewBean() {
		return formViewBean;
	}

	public void setFormViewBean(FormViewBean formViewBean) {
		// Replacing the wrapped view does not carry over the proxy's id.
		this.formViewBean = formViewBean;
	}
}
