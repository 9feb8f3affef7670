package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

/**
 * 表单 权限视图设置 接口定义
 */
public interface FormAuthDesignManager {
	
	/**
	 * 根据权限视图ID获取权限视图信息
	 * @param authId  权限视图ID 
	 * @return 权限视图信息
	 */
	public Map<String,Object> getAuthById4Edit(long authId)throws BusinessException;
	
	/**
	 * 根据权限视图ID获取权限视图信息（高级版本）
	 * @param authId  权限视图ID 
	 * @return 权限视图信息
	 */
	public Map<String,Object> getAuthById4HighEdit(long authId)throws BusinessException;

	/**
	 * 根据权限视图ID删除权限视图
	 * @param authIds  权限视图ID 列表
	 * @param formId 表单ID
	 * @return 返回失败的权限视图名称
	 */
	public String deleteAuthByIds(List<Object> authIds,long formId)throws BusinessException;
	
	/**
	 * 保存或者更新权限视图
	 * @param dataMap  权限视图Map集合
	 * @return authId  权限视图ID
	 */
	public String saveOrUpdateAuth(Map dataMap)throws BusinessException;

	/**
	 * 保存或者更新权限视图
	 * @param dataMap  权限视图Map集合
	 * @return authId  权限视图ID
	 */
	public String saveOrUpdateAuth(Map dataMap, Map fieldNameMappingAliasName) throws BusinessException;
	
	/**
	 * 获取权限视图默认控件列表
	 * @param field  列表构建所需对象
	 * @return resultList 默认控件列表
	 */
	public Map<String,Object> designAuthDefaultValue(FormFieldBean field)throws BusinessException;

	/**
	 * 检查流水号字段长度是否一致
	 * @param selectSerialNumberFields 流水号字段集合
	 * @param formId 表单ID
	 * @throws BusinessException
	 */
	public String checkSerialNumberLength(String selectSerialNumberFields,String formId) throws BusinessException;
	/**
	 * 获得高级设置的控件列表
	 * 
	 * @param form
	 *            表单
	 * @param views
	 *            高级权限设置的权限视图
	 * @param accessType
	 *            查询的访问类型（查看、修改）
	 * @param fieldNames
	 *            过滤要导入的列，为空表示不过滤
	 * @param withGroup
	 * 			  根据权限组来加载字段  true:加载
	 *  		  false：不加载
	 * @return
	 * @throws BusinessException
	 */
	List<FormFieldBean> getFormFieldBean4Import(FormBean form, List<FormAuthViewBean> views, Enums.FieldAccessType accessType,
			List<String> fieldNames, boolean withGroup) throws BusinessException;
	
	/**
	 * 检查权限视图是否被使用
	 * 
	 * @param authId 权限视图id
	 * 
	 * @return
	 * @throws BusinessException
	 */
	String checkUsedAuth(List<String> authId) throws BusinessException;

	/**
	 * 获得高级设置的重复明细控件列表
	 * 
	 * @param form
	 *            表单
	 * @param views
	 *            高级权限设置的权限视图
	 * @param tableName
	 *            要查询的明细表
	 * @param fieldNames
	 *            权限视图选择的字段
	 * @return
	 * @throws BusinessException
	 */
	List<FormFieldBean> getFormFieldBean4RepeatImport(FormBean form, FormAuthViewBean views, String tableName,
			List<String> fieldNames) throws BusinessException;
	
	/**
	 * Returns option lists for a custom select component of the given type. Each map value is a
	 * list of String arrays, so callers read array positions and must stay in step with the layout
	 * the implementation fills in. sectionId is a boxed Integer, so null can be passed.
	 */
	Map<String,List<String[]>> customSelectDefaultValue(FormFieldComBean.FormFieldComEnum em, Integer sectionId) throws BusinessException;
}
