/*
 * Declares the design-side service behind the form designer. The controller uses it to list the
 * module managers for the designer page (get) and to find where to redirect after a save
 * (getSaveAllRedirectURL). It also declares operations on the cache of forms being edited, removal
 * of editing forms by current user, form id or user id, and checks on whether a form is usable,
 * stopped, or referenced by triggers or relations. Its default methods all throw
 * UnsupportedOperationException, so getEditFormBean and the page-URL getters work only in
 * implementations that override them.
 */
package com.rentedex.ctp.form.modules.engin.design;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

public interface FormDesignManager {
	
	void init() throws BusinessException;
	/**
	 * 根据ID获取设计JSP对应的URL
	 * 
	 * @param id
	 * @return
	 */
	String getDesignUrl(String id);
		
	/**
	 * 初始化用于界面显示的FormModuleDesignManager列表，该List将用于freemarker表单页面的遍历处理
	 * 
	 * 不同的应用会有不同个数的FormModuleDesignManager实现类
	 * 
	 * @return
	 */
	List<FormModuleDesignManager> get();
	
	/**
	 * Overload of get taking an int argument instead of a FormType.
	 */
	List<FormModuleDesignManager> get(int appEnum);
	
	/**
	 * 初始化用于界面显示的FormModuleDesignManager列表，该List将用于freemarker表单页面的遍历处理
	 * 
	 * 不同的应用会有不同个数的FormModuleDesignManager实现类
	 * 
	 * @param formType 表单类型
	 * @return
	 */
	List<FormModuleDesignManager> get(Enums.FormType formType);
	
	/**
	 * Looks up a single module manager by id, the value each module returns from getId.
	 */
	FormModuleDesignManager get(String id);
	
	/**
	 * 保存后，跳转URL
	 * 
	 * @return
	 */
	String getSaveAllRedirectURL(FormBean formBean);
	
	/**
	 * Returns a FormBean; the caller receives that result rather than nothing.
	 */
	FormBean addEditForm(FormBean fb);
	
	/**
	 * 从缓存中获取编辑的表单实体
	 * 
	 * @param ignoreNoExist 为true，忽略表单不存在异常（一般在表单第一次编辑时候）
	 * @return
	 */
    FormBean getEditingForm(boolean ignoreNoExist);
    /**
     * Variant of getEditingForm that also names the form by id.
     */
    FormBean getEditingForm(boolean ignoreNoExist, Long formBeanId);
    /**
     * 保存当前正在编辑的表单（FormBean）
     * @param formBean 正在编辑的表单
     */
    void saveEditingForm(FormBean formBean);
    /**
     * 移除当前操作人的编辑中表单
     * 
     * @param ignoreNotFind
     */
    void removeEditForm(boolean ignoreNotFind);
    
    /**
     * Variant of removeEditForm that also names the form by id.
     */
    void removeEditForm(boolean ignoreNotFind,Long formId);
    /**
     * 移除编辑中表单
     * 
     * @param ignoreNotFind
     * @param userId
     * @param flag
     */
    void removeEditForm(boolean ignoreNotFind, Long userId, boolean flag);
    
    /**
     * 检测编辑缓存中是否存在该表单
     * 
     * @param formBeanId
     * @return
     */
    boolean checkFormIsEdit(Long formBeanId);
    
    /**
     * 获取编辑该表单的人
     * 
     * @return
     */
    Long getEditFormMember(Long formBeanId);
    
    /**
     * 检测编辑表单的这个人第一次编辑，还是保存以后再次编辑
     * true为第一次保存，反之为继续编辑
     *  
     * @return
     */
    boolean editFormEmpty();
    
    /**
     * 检测该表单是否可被使用
     * @param formId
     * @return
     */
    boolean formCanUse(long formId);
    
    /**
     * 检测是否停用了
     * @param formId
     * @return true为停用，反之为未停用
     */
    boolean formStop(long formId);
    
    /**
     * All five arguments are strings, so the form id is passed as text here, unlike the long ids
     * used by formCanUse and formStop.
     */
    boolean triggerOrActionExist(String formId, String tag, String collDataBase,String taskType,String actionBusinessType);
	
	boolean relationExist(String tag);

	/** 按表单设计方式取要编辑的表单（表单设计器通用控制器用） */
	default FormBean getEditFormBean(Long formId) throws BusinessException, CloneNotSupportedException {
		// The default always throws UnsupportedOperationException naming the method, so a design
		// manager that does not override it cannot serve the generic designer controller.
		throw new UnsupportedOperationException("getEditFormBean");
	}

	/** 各设计页面的视图 */
	default String getDesignBaseInfoPageURL() throws BusinessException {
		// Each page-URL getter from here on has the same default: it throws
		// UnsupportedOperationException carrying its own method name until an implementation
		// overrides it.
		throw new UnsupportedOperationException("getDesignBaseInfoPageURL");
	}
	default String getDesignAuthPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getDesignAuthPageURL");
	}
	default String getQueryDesignPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getQueryDesignPageURL");
	}
	default String getReportDesignPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getReportDesignPageURL");
	}
	default String getBindDesignPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getBindDesignPageURL");
	}
	default String getTriggerDesignPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getTriggerDesignPageURL");
	}
	default String getFormListPageURL() throws BusinessException {
		throw new UnsupportedOperationException("getFormListPageURL");
	}
}
