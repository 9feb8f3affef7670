/*
 * Contract for one module of the form designer. FormDesignManager.get returns a list of these, and
 * FormDesignController passes that list to the designer views as managers. The field-change,
 * content-delete and display-change methods are hooks into which the designer feeds field and form
 * changes. Sorting and enabled-check contracts come from the two parent interfaces.
 */
package com.rentedex.ctp.form.modules.engin.design;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.form.modules.engin.manager.FormEnabledCheckManager;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;

import java.util.Map;

/**
 * 表单定义组件各模块的对外暴露方法
 * 
 * 备注：
 * FormModuleDesignManager实例不负责FormBean等实体的保存、查询等业务逻辑，
 * 相关的业务逻辑应放在其他Manager中或在Controller中调用Manager的方法。
 * 
 * FormModuleDesignManager主要是负责表单定义各模块独立的前端界面展现。
 *
 */
public interface FormModuleDesignManager extends FormCollectionSortInterface,FormEnabledCheckManager{
	
	/**
	 * 模块ID
	 * @return
	 */
	String getId();
	
	/**
	 * 模块名称
	 * @return
	 */
	String getModuleName();
	
	/**
	 * A second name accessor beside getModuleName; each implementation decides how the two values
	 * differ.
	 */
	String getModuleNameI18n();
	
	/**
	 * 模块首页URL
	 * @return
	 */
	String getUrl();
		
	/**
	 * 控件属性变更时触发的逻辑，比如：删除和联动相关的控件
	 *  
	 * @param paramVO
	 * @throws BusinessException
	 */
	FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException;
	
	/**
	 * 控件属性变更时触发的逻辑--后台调用
	 * 
	 * @throws BusinessException
	 */
	void updateFormFieldChange(FieldInfoChangeParamVO paramVO)throws BusinessException;
	/**	
	 * 
	 * 	表单保存时校验内容脚本是否完整或引用正确
	 * 	
	 * @throws BusinessException
	 */
		public String validateFormContent4Delete() throws BusinessException ;
	
	/**
	 * 表单内容保存后的逻辑 , 表单字段删除后的逻辑
	 */
	void updateFormContentDelete() throws BusinessException;
	
	/**
	 * 控件显隐前端调用的后台方法
	 */
	void updateFormFieldDisplayChange(FormBean formBean , Map<String,String> paramMap) throws BusinessException;
	
	
}
