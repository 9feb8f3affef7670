/*
 * Stores and reads the link rows between a form section and its columns through DBAgent, keyed by
 * form section id. Saving replaces the whole set: all existing rows for the section are deleted
 * first, then the given rows are saved.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSectionColumn;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目、单板配置关系
 */
public class FormSectionColumnDAOImpl implements FormSectionColumnDAO {

	/* @see com.rentedex.ctp.form.modules.formSection.FormSectionColumnDAO#saveOrUpdate()*/
	@Override
	public void saveOrUpdate(Long formSectionId,List<FormSectionColumn> formSectionColumns) throws BusinessException {
    	// A null list of new rows leaves the section with no rows at all.
    	List<FormSectionColumn> list = this.getAllByFormSectionId(formSectionId);
    	if(list!=null){
    		DBAgent.deleteAll(list);
    	}
    	if(formSectionColumns!=null){
    		DBAgent.saveAll(formSectionColumns);
    	}
	}

	/* @see com.rentedex.ctp.form.modules.formSection.FormSectionColumnDAO#getAllByFormSectionId(java.lang.Long)*/
	@SuppressWarnings("unchecked")
	@Override
	public List<FormSectionColumn> getAllByFormSectionId(Long formSectionId) throws BusinessException {
		// HQL with a named parameter; rows come back in columnSort order.
		String sql = "from FormSectionColumn where formSectionId =:sectionId order by columnSort";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sectionId", formSectionId);
		return (List<FormSectionColumn>) DBAgent.find(sql,map);
	}

	/* @see com.rentedex.ctp.form.modules.formSection.FormSectionColumnDAO#deleteByFormSectionId(java.lang.Long)*/
	@Override
	public void deleteByFormSectionId(Long formSectionId) throws BusinessException {
		List<FormSectionColumn> list = getAllByFormSectionId(formSectionId);
		if (list != null) {
			DBAgent.deleteAll(list);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<FormSectionColumn> getAllColumn() throws BusinessException {
		// Loads every row of the table, whatever its section.
		return DBAgent.loadAll(FormSectionColumn.class);
	}
}
