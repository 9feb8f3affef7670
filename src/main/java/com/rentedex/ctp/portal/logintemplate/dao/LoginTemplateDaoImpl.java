/*
 * Implements login template persistence as DBAgent HQL queries on the PortalLoginTemplate entity.
 * The listing projects each template into a map of its columns and pages it through the caller's
 * FlipInfo. Setting the default runs two bulk updates whose order matters.
 */
package com.rentedex.ctp.portal.logintemplate.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginTemplateDaoImpl implements LoginTemplateDao {

    @Override
    public FlipInfo selectTemplate(FlipInfo fi, Map params) throws BusinessException {
        StringBuffer sql = new StringBuffer();
        
        Map p = new HashMap();
        
        // The buffer is still empty here, so the ternary adds no where clause and the query covers
        // every template.
        sql.insert(0, "select new map(" +
                    "pt.id as id, " +
                    "pt.name as name, " +
                    "pt.description as description, " +
                    "pt.preset as preset, " +
                    "pt.path as path, " +
                    "pt.sort as sort, " +
                    "pt.cdefault as cdefault) " +
                "from PortalLoginTemplate pt" + (sql.length() > 0 ? " where " : ""));
        
        // Falls back to the template sort column when the caller has chosen no sort field.
        if(fi.getSortField() == null){
            fi.setSortField("pt.sort");
        }
        DBAgent.find(sql.toString(), p, fi);
        
        return fi;
    }
    
    @Override
    public PortalLoginTemplate getFirstTemplate() {
        StringBuffer sql = new StringBuffer();
        sql.append("select pt1 from PortalLoginTemplate pt1 ");
        // The subquery keeps every template sharing the lowest sort value; with sorts 1, 1 and 3,
        // two rows match and the earlier updateTime comes first.
        sql.append("where pt1.sort in (select min(pt2.sort) from PortalLoginTemplate pt2) ");
        sql.append("order by pt1.updateTime");
        List list = DBAgent.find(sql.toString());
        // Returns null when there are no templates.
        if(list != null && list.size() > 0){
            return (PortalLoginTemplate)list.get(0);
        }
        
        return null;
    }
    
    @Override
    public void updateTemplateDefault(long templateId) {
        // Clearing every flag before setting one leaves at most one default; if templateId matches
        // no row, no template stays default.
        String sql = "update PortalLoginTemplate set cdefault=0";
        DBAgent.bulkUpdate(sql, new Object[]{});
        
        sql = "update PortalLoginTemplate set cdefault = 1 where id = :templateId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("templateId", templateId);
        DBAgent.bulkUpdate(sql, params);
    }
    
    @Override
    public PortalLoginTemplate getPortalLoginTemplate(long templateId) {
        return DBAgent.get(PortalLoginTemplate.class, templateId);
    }
    
    @Override
    public List<Long> findTemplateIds() {
        String hql = "select id from PortalLoginTemplate";
        return DBAgent.find(hql);
    }
    
}
