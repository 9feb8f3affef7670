/*
 * Implements PageManagerDao on DBAgent. It uses HQL strings for the searches, the deletes and the
 * reference count, named queries for the bulk reads and child portlets, and DBAgent save, update
 * and delete for single entities. The paged searches fill the caller's FlipInfo and return it.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageManagerDaoImpl implements PageManagerDao {

    @Override
    public FlipInfo selectSpacePage(FlipInfo fi, Map params) {
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();
        if (params.get("pageName") != null) {
            sql.append(" and");
            sql.append(" pageName like :pageName");
            p.put("pageName", "%" + params.get("pageName") + "%");
        }
        p.put("paths", params.get("paths"));
        sql.insert(0, "from PortalSpacePage psp where psp.id != 1 and psp.pageType != 2 and psp.path in (:paths)");
        DBAgent.find(sql.toString(), p, fi);
        return fi;
    }
    
    @Override
    public FlipInfo selectDefaultSpacePage(FlipInfo fi, Map params) {
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();
        String pageName = (String) params.get("pageName");
        if (pageName != null && pageName.trim().length() > 0) {
            sql.append(" and");
            sql.append(" pageName like :pageName");
            p.put("pageName", "%" + pageName + "%");
        }
        if(fi.getSortField() == null) {
            fi.setSortField("sort");
        }
        sql.insert(0, "from PortalSpacePage psp where psp.id != 1 and psp.pageType != 2 ");
        DBAgent.find(sql.toString(), p, fi);
        return fi;
    }
    
    /**
     * Deletes the portlet row and then its properties. The property table stores entityId as text,
     * so the id is converted first, for example 42 becomes "42".
     */
    @Override
	public void deletePagePortlet(long id) {
        String hql = "delete from PortalPagePortlet where id = :id";
        Map param = new HashMap();
        param.put("id", id);
        DBAgent.bulkUpdate(hql, param);
        
        String hql2 = "delete from PortalPortletProperty where entityId = :entityId";
        param = new HashMap();
        param.put("entityId", String.valueOf(id));
        DBAgent.bulkUpdate(hql2, param);
	}

    public void updatePage(PortalSpacePage page) {
        DBAgent.update(page);
    }

    public void updatePagePortlet(PortalPagePortlet pagePortlet) {
        DBAgent.update(pagePortlet);
    }

    public void savePage(PortalSpacePage page) {
        DBAgent.save(page);
    }

    public List<PortalSpacePage> selectAllPage() {
        return (List<PortalSpacePage>) DBAgent.findByNamedQuery("page_findAll");
    }

    public List<PortalPagePortlet> selectAllPagePortlet() {
        return (List<PortalPagePortlet>) DBAgent.findByNamedQuery("pagePortlet_findAll");
    }

    public void deletePage(PortalSpacePage page) {
        DBAgent.delete(page);
    }

    public void savePagePortlet(PortalPagePortlet portalPagePortlet) {
        DBAgent.save(portalPagePortlet);
    }

    public List<PortalPagePortlet> selectChildrenPortlet(Long parentId) {
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("parentId", parentId);
        return (List<PortalPagePortlet>) DBAgent.findByNamedQuery("page_findChildrenPortlet", params);
    }

    /**
     * A count query yields one Long row. Any page with pageType 2 whose parentId is this page
     * makes the result true.
     */
    public boolean transIsReferenced(long pageId) throws BusinessException {
        StringBuffer sql = new StringBuffer();
        sql.append("select count(id) from PortalSpacePage where pageType = 2 and parentId = :pageId");
        Map params = new HashMap();
        params.put("pageId", pageId);
        List list = DBAgent.find(sql.toString(), params);
        Long count = (Long) list.get(0);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

}
