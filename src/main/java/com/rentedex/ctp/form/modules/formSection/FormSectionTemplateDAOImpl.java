/*
 * Stores and reads the rows that link a form section to its templates, ordered by templetSort.
 * saveOrUpdate and deleteBySectionId both reuse getAllBySectionId to find the section's current
 * rows before removing them.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSectionTemplate;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSectionTemplateDAOImpl implements FormSectionTemplateDAO {

	@Override
	public List<FormSectionTemplate> getAllBySectionId(Long sectionId) throws BusinessException {
		
		// An HQL query over the FormSectionTemplate entity, with sectionId bound as a named
		// parameter.
		String sql = "from FormSectionTemplate where formSectionId =:sectionId order by templetSort";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sectionId", sectionId);
		return DBAgent.find(sql, map);
	}

	@Override
	public void saveOrUpdate(Long sectionId, List<FormSectionTemplate> relations) throws BusinessException {
		
		// Replaces the section's links: it deletes every existing row first, then saves relations
		// as given. A null relations list therefore just clears the section.
		List<FormSectionTemplate> list = getAllBySectionId(sectionId);
		if(list != null){
			DBAgent.deleteAll(list);
		}
		if(relations != null){
			DBAgent.saveAll(relations);
		}
	}

	@Override
	public void deleteBySectionId(Long sectionId) throws BusinessException {
		
		List<FormSectionTemplate> list = getAllBySectionId(sectionId);
		if(list != null){
			DBAgent.deleteAll(list);
		}
	}

	@Override
	public List<Long> getTemplateIdBySectionId(Long sectionId) throws BusinessException {

		// Selects only the template ids, in the same templetSort order as getAllBySectionId.
		String sql = "select formTempletId from FormSectionTemplate where formSectionId =:sectionId order by templetSort";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sectionId", sectionId);
		return DBAgent.find(sql, map);
	}

}
