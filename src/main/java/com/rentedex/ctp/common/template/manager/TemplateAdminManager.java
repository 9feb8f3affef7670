package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.vo.TemplateCategory;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * Admin operations on templates and categories. Template ids arrive as Long[] except in
 * checkTargethasDupName, which takes String[] and a category path split by *. authValue strings
 * take the form "Member|member id", as documented below. The check methods report their results as
 * a String, and deleteCategory returns a String as well.
 */
public interface TemplateAdminManager {
	
	/**
	 * 删除模板
	 * @param templateId
	 * @param col
	 * @throws BusinessException
	 */
	public void deleteTemplete(Long[] templateId, Integer col) throws BusinessException ;
	
	/**
	 * 获取模板分页查询
	 * @param flipInfo 对象
	 * @param conditionParams 查询条件
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo findTemplates(FlipInfo flipInfo, Map<String, String> conditionParams)throws BusinessException;
	
	/**
	 * 修改分类
	 * @param category 分类对象
	 * @return
	 * @throws BusinessException
	 */
	public TemplateCategory updateCategory(TemplateCategory category) throws BusinessException;
	
	/**
	 * 保存分类
	 * @param category
	 * @return
	 * @throws BusinessException
	 */
	public TemplateCategory saveCategory(TemplateCategory category) throws BusinessException;
	
	/**
	 * 删除分类
	 * @return
	 * @throws BusinessException
	 */
	public String deleteCategory(Long categoryId) throws BusinessException;
	
	/**
	 * 恢复模板
	 * @param templateId
	 * @param type 模板类型
	 * @throws BusinessException
	 */
	public void updateInvalidateTemplete(Long[] templateId, Integer type) throws BusinessException ;
	
	/**
	 * 设置模板权限
	 * @param templateId 模板ID 数组
	 * @param authValue 权限值，如 "Member|成员ID"
	 * @param type 模板类型
	 * @throws BusinessException
	 */
	public void updateTempleteAuth(Long[] templateId, String authValue, Integer type) throws BusinessException ;
	
	/**
	 * 修改的目标目录是否有重名的
	 * @param templateIds 模板ID 数组
	 * @param categoryIdPath 目标分类路径，以 * 分隔
	 * @return  检测结果
	 * @throws BusinessException
	 */
	public String checkTargethasDupName(String[] templateIds, String categoryIdPath) throws BusinessException;
	
	/**
	 * 移动模板
	 * @param templateIds 模板Id 数组
	 * @param categoryId 模板的分类
	 * @throws BusinessException
	 */
	public void updateTempletePath(Long[] templateIds,Long categoryId)throws BusinessException;
	
	/**
	 * 模板树
	 * @param orgAccountId 模板所在的单位ID
	 * @param templateId 模板ID
	 * @param showAll 是否显示全部
	 * @return
	 * @throws BusinessException
	 */
	public String getCategory2HTML(Long orgAccountId, Long templateId, boolean showAll) throws BusinessException;
	
	/**
	 * 检测模板是否可被删除
	 * @param ids 模板ID
	 * @return 检测结果
	 * @throws BusinessException
	 */
	public String checkTempleteCanDelete(Long[] ids)throws BusinessException;
}
