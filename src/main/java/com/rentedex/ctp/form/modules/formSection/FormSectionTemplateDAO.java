/*
 * Declares storage operations for FormSectionTemplate rows grouped under a section id: reading
 * whole rows or only their template ids, saving a list for one section, and deleting by section.
 * Every operation can throw BusinessException.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSectionTemplate;

import java.util.List;

public interface FormSectionTemplateDAO {

	/**
	 * <p>Description : 通过栏目id加载公文单据全文信息</p>
	 * @throws BusinessException
	 */
	public List<FormSectionTemplate> getAllBySectionId(Long sectionId) throws BusinessException;
	
	/**
	 * <p>Description : 保存栏目公文单据全文</p>
	 * @throws BusinessException
	 */
	public void saveOrUpdate(Long sectionId,List<FormSectionTemplate> dataList) throws BusinessException;

    /**
     * <p>Description : 通过栏目id删除公文单据全文信息</p>
     * @throws BusinessException
     */
    public void deleteBySectionId(Long sectionId)throws BusinessException;
    
    public List<Long> getTemplateIdBySectionId(Long sectionId)throws BusinessException;
}
