package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSectionColumn;

import java.util.List;

/**
 * 栏目配置关系
 */
public interface FormSectionColumnDAO {
	
	/**
	 * 保存栏目配置关系
	 * @param formSectionId 表单单板id
	 * @param formSectionColumns 单板ID和栏目ID关系的集合
	 * @throws BusinessException
	 */
	public abstract void saveOrUpdate(Long formSectionId,List<FormSectionColumn> formSectionColumns) throws BusinessException;

	/**
	 * 获取，根据表单单板id查询
	 * @param formSectionId 表单单板id
	 * @throws BusinessException
	 */
	public abstract List<FormSectionColumn> getAllByFormSectionId(Long formSectionId) throws BusinessException;

	/**
	 * 删除，根据表单单板id查询
	 * @param formSectionId 表单单板id
	 * @throws BusinessException
	 */
	public abstract void deleteByFormSectionId(Long formSectionId) throws BusinessException;
	
	/**
	 * Returns every relation of every form section, unfiltered.
	 */
	public abstract List<FormSectionColumn> getAllColumn()throws BusinessException;
}
