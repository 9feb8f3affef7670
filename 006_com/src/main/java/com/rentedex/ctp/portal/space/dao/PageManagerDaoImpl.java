/*
 * Reads and writes portal space pages and the portlets placed on them through the static DBAgent
 * helper, using HQL strings, named queries and direct entity saves, updates and deletes. The two
 * paged searches collect optional name filters in a StringBuffer first and insert the fixed
 * from-and-where clause at the front afterwards, so the clause order stays valid whatever filters
 * apply. Their results reach the caller through the FlipInfo passed in, which is also returned.
 * Deleting a page portlet also deletes the property rows keyed by its id in string form.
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

    /**
     * 自定义空间新增页面
     * @see com.rentedex.ctp.portal.space.dao.PageManagerDao#selectSpacePage(com.rentedex.ctp.util.FlipInfo,
     *      java.util.Map)
     */
    @Override
    public FlipInfo selectSpacePage(FlipInfo fi, Map params) {
        // Optional filters are gathered here first; each starts with " and" so it can follow the
        // where clause inserted at position 0 below.
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();
        if (params.get("pageName") != null) {
            sql.append(" and");
            sql.append(" pageName like :pageName");
            // Only null is checked, so an empty pageName gives the pattern "%%", which matches
            // every name; "news" becomes "%news%".
            p.put("pageName", "%" + params.get("pageName") + "%");
        }
        // paths is bound even when params lacks it, because the query below always restricts
        // results to psp.path in (:paths).
        p.put("paths", params.get("paths"));
        // Excludes the page with id 1 and every page of pageType 2, the type that
        // transIsReferenced counts as a child of a page.
        sql.insert(0, "from PortalSpacePage psp where psp.id != 1 and psp.pageType != 2 and psp.path in (:paths)");
        DBAgent.find(sql.toString(), p, fi);
        return fi;
    }

    @Override
    public FlipInfo selectDefaultSpacePage(FlipInfo fi, Map params) {
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();

        String pageName = (String) params.get("pageName");

        // Unlike selectSpacePage, a blank or whitespace-only name adds no filter here.
        if (pageName != null && pageName.trim().length() > 0) {
            sql.append(" and");
            sql.append(" pageName like :pageName");
            p.put("pageName", "%" + pageName + "%");
        }
        // Orders by the sort property only when the caller set no sort field; an explicit one is
        // kept.
        if (fi.getSortField() == null) {
            fi.setSortField("sort");
        }
        // No path restriction here, so pages from every path are searched apart from the excluded
        // id and type.
        sql.insert(0, "from PortalSpacePage psp where psp.id != 1 and psp.pageType != 2 ");
        DBAgent.find(sql.toString(), p, fi);
        return fi;
    }

    @Override
    public void deletePagePortlet(long id) {
        // The portlet row goes first, then its properties, both as bulk HQL deletes.
        String hql = "delete from PortalPagePortlet where id = :id";
        Map param = new HashMap();
        param.put("id", id);
        DBAgent.bulkUpdate(hql, param);

        String hql2 = "delete from PortalPortletProperty where entityId = :entityId";
        param = new HashMap();
        // Property rows store entityId as a string, so the numeric id is converted; 42 is bound as
        // "42".
        param.put("entityId", String.valueOf(id));
        DBAgent.bulkUpdate(hql2, param);
    }

    @Override
    public void updatePage(PortalSpacePage page) {
        DBAgent.update(page);
    }

    @Override
    public void updatePagePortlet(PortalPagePortlet pagePortlet) {
        DBAgent.update(pagePortlet);
    }

    @Override
    public void savePage(PortalSpacePage page) {
        DBAgent.save(page);
    }

    @Override
    public List<PortalSpacePage> selectAllPage() {
        return DBAgent.findByNamedQuery("page_findAll");
    }

    @Override
    public List<PortalPagePortlet> selectAllPagePortlet() {
        return DBAgent.findByNamedQuery("pagePortlet_findAll");
    }

    @Override
    public void deletePage(PortalSpacePage page) {
        DBAgent.delete(page);
    }

    @Override
    public void savePagePortlet(PortalPagePortlet portalPagePortlet) {
        DBAgent.save(portalPagePortlet);
    }

    @Override
    public List<PortalPagePortlet> selectChildrenPortlet(Long parentId) {
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("parentId", parentId);
        return DBAgent.findByNamedQuery("page_findChildrenPortlet", params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean transIsReferenced(long pageId) throws BusinessException {
        StringBuffer sql = new StringBuffer();
        // Counts pages of pageType 2 whose parentId is the given page; one or more makes the page
        // referenced.
        sql.append("select count(id) from PortalSpacePage where pageType = 2 and parentId = :pageId");

        Map params = new HashMap();
        params.put("pageId", pageId);
        List list = DBAgent.find(sql.toString(), params);

        // A count query yields a single row, so element 0 holds the total as a Long.
        Long count = (Long) list.get(0);
        return count > 0;
    }

    @Override
    public void savePagePortlets(List<PortalPagePortlet> entities) throws BusinessException {
        DBAgent.saveAll(entities);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PortalSpacePage selectSpacePageByPath(String pagePath) throws BusinessException {
        PortalSpacePage page = null;
        String sql = " from PortalSpacePage where path=:path";
        Map params = new HashMap();
        params.put("path", pagePath);
        List list = DBAgent.find(sql.toString(), params);
        // Returns null when no page has that path; if several match, the first one returned by the
        // query wins.
        if (null != list && !list.isEmpty()) {
            page = (PortalSpacePage) list.get(0);
        }
        return page;

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PortalSpacePage> selectSpacePageListByDecorationCode(String code) throws BusinessException {
        // The code is matched against defaultLayoutDecorator, and the raw list is returned as
        // PortalSpacePage entries.
        String sql = " from PortalSpacePage where defaultLayoutDecorator=:decorationCode";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("decorationCode", code);
        List list = DBAgent.find(sql.toString(), params);
        return list;
    }

}
