/*
 * Implements template access with HQL strings run through DBAgent. The paged search builds its
 * where clause only from filters that are not blank, and marking the default runs as two bulk
 * updates whose order matters.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalTemplateDaoImpl implements PortalTemplateDao {

	@Override
	public FlipInfo selectPortalTemplate(FlipInfo fi, Map params) throws BusinessException {

		StringBuffer sql = new StringBuffer();
		Map p = new HashMap();

		String pName = (String) params.get("name");
		String description = (String) params.get("description");
		// Blank or whitespace-only filters are skipped, but the pattern uses the untrimmed value,
		// so name "abc " becomes "%abc %".
		if (pName != null && pName.trim().length() > 0) {
			sql.append(" name like :name");
			p.put("name", "%" + params.get("name") + "%");
		}
		if (description != null && description.trim().length() > 0) {
			// The and is written only when a name clause already came before the description
			// clause.
			if (sql.length() > 0) {
				sql.append(" and");
			}
			sql.append(" description like :description");
			p.put("description", "%" + params.get("description") + "%");
		}
		// sql.length() is read before the insert, so where is added only when at least one filter
		// was written; with none, every template is listed.
		sql.insert(0, "select new map(pt.id as id, pt.name as name, pt.description as description, pt.preset as preset, pt.sort as sort, pt.cdefault as cdefault) from PortalTemplate pt " + (sql.length() > 0 ? " where " : ""));

		// If the caller chose no sort, the page is ordered by the sort column.
		if (fi.getSortField() == null) {
			fi.setSortField("pt.sort");
		}
		DBAgent.find(sql.toString(), p, fi);

		return fi;
	}

	/**
	 * 先清除所有模板的默认标记，再把指定模板设为默认
	 * 
	 * @param templateId
	 */
	@Override
	public void updateTemplateDefault(long templateId) {
		// Clearing every flag first and then setting the one row leaves a single default; in the
		// other order the new default would be cleared too.
		String sql = "update PortalTemplate set cdefault=0";
		DBAgent.bulkUpdate(sql, new Object[] {});
		sql = "update PortalTemplate set cdefault = 1 where id = :templateId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", templateId);
		DBAgent.bulkUpdate(sql, params);
	}

	@Override
	public PortalTemplate getPortalTemplate(long id) {
		return (PortalTemplate) DBAgent.get(PortalTemplate.class, id);
	}

	@Override
	public PortalTemplate getFirstTemplate() {
		StringBuffer sql = new StringBuffer();
		// Several templates may share the lowest sort value; ordering by updateTime picks the
		// earliest-updated one, and an empty table gives null.
		sql.append("select pt1 from PortalTemplate pt1 where pt1.sort in (select min(pt2.sort) from PortalTemplate pt2) order by pt1.updateTime");
		List list = DBAgent.find(sql.toString());
		if (list != null && list.size() > 0) {
			return (PortalTemplate) list.get(0);
		}
		return null;

	}
	
	@Override
	public List<PortalTemplate> selectScanTemplate() {
		StringBuffer sql = new StringBuffer();
		sql.append("from PortalTemplate pt1 where pt1.updateUser = 0");//系统初始化时加入的模板
		List<PortalTemplate> list = DBAgent.find(sql.toString());
		return list;
	}
	
	@Override
	public List<PortalTemplate> selectAllTemplate() throws BusinessException {
		return DBAgent.find("from PortalTemplate");
	}

}
