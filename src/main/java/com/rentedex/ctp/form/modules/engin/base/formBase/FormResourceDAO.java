package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormResource;

import java.util.List;

public interface FormResourceDAO {
	/**
	 * 查询所有的表单资源管理
	 * @throws BusinessException
	 */
	public List<FormResource> selectAll() throws BusinessException;
	
	/**
	 * 根据formId，resourceName
	 * @param formId
	 * @param resourceName
	 * @return
	 * @throws BusinessException
	 */
	public List<FormResource> selectByFormIdAndResourceName(Long formId, String resourceName)throws BusinessException;
	
	/**
	 * 根据主键id查找FormResource对象
	 * @param id
	 * @return FormResource
	 * @throws BusinessException
	 */
	public FormResource selectById(Long id) throws BusinessException;
	

	/**
	 * 根据formId查询FormResource对象
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	public List<FormResource> selectByFormId(Long formId) throws BusinessException;
	/**
	 * 批量插入FormResource对象
	 * @param resourceList
	 * @return
	 * @throws BusinessException
	 */
	public List<Long> insert(List<FormResource> resourceList) throws BusinessException;
	
	/**
	 * 插入FormResource对象
	 * @param resource
	 * @return
	 * @throws BusinessException
	 */
	public Long insert(FormResource resource) throws BusinessException;
	
	/**
	 * 批量更新FormResource对象
	 * @param resourceList
	 * @throws BusinessException
	 */
	public void update(List<FormResource> resourceList) throws BusinessException;
	
	/**
	 * 批量合并FormResource对象
	 * @param resourceList
	 * @throws BusinessException
	 */
	public void merge(List<FormResource> resourceList) throws BusinessException;
	
	/**
	 * 更新FormResource对象
	 * @param resource
	 * @throws BusinessException
	 */
	public void update(FormResource resource) throws BusinessException;
	
	/**
	 * 删除表单对应的类型配置信息
	 * @param formId
	 * @param resourceTypes
	 * @throws BusinessException
	 */
	public int delete(long formId, int[] resourceTypes) throws BusinessException;
	
	public int delete(long formId) throws BusinessException;
	
}
