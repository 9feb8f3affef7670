/*
 * Implements template persistence with HQL run through the static DBAgent helper. The paged search
 * builds its where clause only from the supplied name and description filters. The default switch
 * is two bulk updates that must run in order. The list queries return PortalTemplate entities,
 * while the paged search returns maps of selected columns.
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
	  
    /** 根据名称、描述获取已有模版。
     * @param fi 分页信息     
     * @return fi 分页信息
     * @throws BusinessException 业务异常
     */
    @Override
    public FlipInfo selectPortalTemplate(FlipInfo fi, Map params) throws BusinessException {
        // The filter clause is built first without "where", so that the prefix inserted later can
        // tell whether any filter exists.
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();
        String pName = (String)params.get("name");
        String description = (String)params.get("description");
        

        if (pName != null && pName.trim().length() > 0) {
            sql.append(" name like :name");
            // Substring match: name "hr" binds as "%hr%". The untrimmed raw value is used, so "
            // hr" binds as "% hr%".
            p.put("name", "%" + params.get("name") + "%");
        }        
        
        if (description != null && description.trim().length() > 0) {
            // "and" is added only when a name clause already exists.
            if (sql.length() > 0)
                sql.append(" and");            

            sql.append(" description like :description");
            p.put("description", "%" + params.get("description") + "%");
        }
        

        // The prefix goes in front last, adding " where " only if filters were written. With both
        // filters the query ends "where name like :name and description like :description". Each
        // row is a map with six keys, not an entity.
        sql.insert(0,
                "select new map(pt.id as id, pt.name as name, pt.description as description, pt.preset as preset, pt.sort as sort, pt.cdefault as cdefault) from PortalTemplate pt "
                        + (sql.length() > 0 ? " where " : ""));
          
        // With no caller-chosen sort, pages follow the template sort order.
        if (fi.getSortField() == null)
            fi.setSortField("pt.sort");
        
        // The page is requested through fi, and the same fi object is returned to the caller.
        DBAgent.find(sql.toString(), p, fi);
        
        return fi;
        
    }
    
    /*
     * 切换门户模版的实现
     */
    @Override
    public void updateTemplateDefault(long templateId) {
    	// First clear the flag on every row, then set it on one id, which leaves at most one
    	// default. Reversing the order would clear the new default, and an unknown id leaves no
    	// default.
    	String sql = "update PortalTemplate set cdefault=0";
    	DBAgent.bulkUpdate(sql, new Object[]{});
    	
    	sql = "update PortalTemplate set cdefault = 1 where id = :templateId";    	
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("templateId", templateId);
    	DBAgent.bulkUpdate(sql, params);
    }
    
    @Override
    public PortalTemplate getPortalTemplate(long templateId) {
        // Primary-key lookup of the entity.
        return DBAgent.get(PortalTemplate.class, templateId);
    }
    
    /**
     * 获得排序最小的首个门户模板
     * @return
     */
    @Override
    public PortalTemplate getFirstTemplate() {
        StringBuffer sql = new StringBuffer();
        // Keeps only rows with the smallest sort value and orders ties by updateTime ascending, so
        // the earliest-updated one wins. Returns null when the table is empty.
        sql.append("select pt1 from PortalTemplate pt1 where pt1.sort in (select min(pt2.sort) from PortalTemplate pt2) order by pt1.updateTime");
        List list = DBAgent.find(sql.toString());
        if(list != null && list.size() > 0) {
        	return (PortalTemplate)list.get(0);
        }
        return null;
    }
   
    /**
     * 查询未被用户更新过（updateUser为0）的门户模板
     * @return
     */
    @Override
    public List<PortalTemplate> selectScanTemplate() {
        StringBuffer sql = new StringBuffer();
        // Selects templates whose updateUser is 0.
        sql.append("from PortalTemplate pt1 where pt1.updateUser = 0");
        return DBAgent.find(sql.toString());
    }

    @Override
    public List<PortalTemplate> selectAllTemplate() throws BusinessException {
    	return DBAgent.find("from PortalTemplate");
    }

    @Override
    public List<PortalTemplate> getSystemInitPortalTemplateList() throws BusinessException {
    	// Preset templates only, ascending by sort.
    	String hql =  " from PortalTemplate where preset= 1 order by sort asc ";
        return DBAgent.find(hql);
    }

    @Override
    public List<PortalTemplate> getAllPortalLayoutList() throws BusinessException {
    	// Only templates with a layout, ascending by sort.
    	String hql =  " from PortalTemplate where layout is not null order by sort asc ";
        return DBAgent.find(hql);
    }
}
