/*
 * Implements SpaceDao on DBAgent with HQL and one named query. The listing and detail queries join
 * PortalSpaceFix to PortalSpacePage on path and return rows as maps. Paging and sorting use the
 * caller's FlipInfo, which DBAgent.find fills and which is then returned. Optional filters are
 * appended as " and ..." clauses first, and the select prefix is inserted at position 0
 * afterwards.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class SpaceDaoImpl implements SpaceDao {
    /**
     * When several spaces share the path, the first row returned wins; returns null when none
     * match.
     */
    public PortalSpaceFix selectSpaceFix(String pagePath) {
        Map params = new HashMap();
        params.put("path", pagePath);
        List<PortalSpaceFix> list = (List) DBAgent.findByNamedQuery("space_findSpaceByPath", params);
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    public FlipInfo selectSpace(FlipInfo fi, Map params) {
        StringBuffer sql = new StringBuffer();
        Map p = new HashMap();
        // state and accountId arrive as strings and are parsed. accountId is required: a missing
        // or non-numeric value makes Long.valueOf throw a NumberFormatException.
        if (params.get("state") != null) {
            sql.append(" and psf.state=:state");
            p.put("state", Integer.valueOf((String) params.get("state")));
        }
        p.put("accountId", Long.valueOf((String) params.get("accountId")));
        // Inserting at position 0 places the optional state clause after this base WHERE. Only
        // top-level spaces (parentId null) are listed, and type 26 is always left out.
        sql
                .insert(
                        0,
                        "select new map(psf.id as id, psf.spacename as spacename, psp.pageName as pageName, "
                                + "psf.state as state, psf.sortId as sortId, psf.defaultspace as defaultspace, psf.type as spaceType) "
                                + "from PortalSpaceFix psf, PortalSpacePage psp where psf.path = psp.path "
                                + "and psf.accountId = :accountId and psf.parentId is null and psf.type != 26");
        // Spaces of the edoc and meeting management types are hidden when those plugins are not
        // installed.
        if (!AppContext.hasPlugin("edoc")) {
            sql.append(" and psf.type != " + Constants.SpaceType.edoc_manage.ordinal());
        }
        if (!AppContext.hasPlugin("meeting")) {
            // 屏蔽 无纸化 会议管理模块
            sql.append(" and psf.type != " + Constants.SpaceType.meeting_manage.ordinal());
        }
        // Maps the UI sort names to qualified columns: null or "sortId" sorts by psf.sortId,
        // "pageName" by psp.pageName, and any other value is passed on unchanged.
        if (fi.getSortField() == null || "sortId".equals(fi.getSortField())) {// 默认按排序号排序
            fi.setSortField("psf.sortId");
        }
        if ("pageName".equals(fi.getSortField())) {// 按页面排序
            fi.setSortField("psp.pageName");
        }
        DBAgent.find(sql.toString(), p, fi);
        return fi;
    }

    /**
     * Returns the space's columns merged with its page's columns, or null when no row joins. It
     * also returns null when more than one row comes back, for example when two pages share the
     * space's path.
     */
    public Map selectSpaceById(long spaceId) {
        StringBuffer sql = new StringBuffer();
        sql
                .append("select new map(psf.id as id, psf.path as path, psf.spacename as spacename,"
                        + "psf.type as type, psf.state as state, psf.sortId as sortId, "
                        + "psf.defaultspace as defaultspace, psf.spaceMenuEnable as spaceMenuEnable, "
                        + "psp.pageName as pageName, psp.canshare as canshare, psp.canmanage as canmanage,"
                        + " psp.canpush as canpush, psp.canpersonal as canpersonal,psp.canusemenu as canusemenu,psf.extAttributes as extAttributes,psp.id as pageId)");
        sql.append(" from PortalSpaceFix psf, PortalSpacePage psp "
                + "where psf.path = psp.path and psf.id=:id");
        Map params = new HashMap();
        params.put("id", spaceId);
        List list = DBAgent.find(sql.toString(), params);
        if (list != null && list.size() == 1) {
            return (Map) list.get(0);
        }
        return null;
    }

    /**
     * Loads every other top-level space with the same entityId and compares in Java, because
     * stored names are resolved through ResourceUtil.getString before comparing. A stored resource
     * key therefore matches its translated text. The space's own id is excluded, and a null
     * spacename never counts as a duplicate.
     */
    public boolean checkDuplicateName(String spacename, Long spaceId, Long accountId) {
        StringBuffer sql = new StringBuffer();
        sql.append(" from PortalSpaceFix where id != :spaceId and entityId = :accountId and parentId is null");
        Map params = new HashMap();
        params.put("spaceId", spaceId);
        params.put("accountId", accountId);

        List<PortalSpaceFix> list = (List<PortalSpaceFix>) DBAgent.find(sql.toString(), params);
        if (CollectionUtils.isNotEmpty(list)) {
            for (PortalSpaceFix fix : list) {
                String name = fix.getSpacename();
                if (spacename != null && spacename.equals(ResourceUtil.getString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public PortalSpaceFix getSpaceFixById(Long spaceId) {
        return (PortalSpaceFix) DBAgent.get(PortalSpaceFix.class, spaceId);
    }

    @Override
    public List<PortalSpaceFix> getSpacesByParentId(Long parentId) throws BusinessException {
        // Returns the direct children of the parent, whatever their state.
        String hql = new StringBuilder(" from ").append(PortalSpaceFix.class.getName()).append(
                " where parentId = :parentId").toString();
        Map params = new HashMap();
        params.put("parentId", parentId);
        return DBAgent.find(hql, params);

    }

    @Override
    public void updateSpaceStateByParentId(Long parentId, Integer state) throws BusinessException {
        // Sets the same state on every direct child in a single statement, without loading the
        // rows.
        String hql = new StringBuilder(" update ").append(PortalSpaceFix.class.getName()).append(
                " set state = :state  where parentId = :parentId ").toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("state", state);
        params.put("parentId", parentId);
        DBAgent.bulkUpdate(hql, params);
    }

}
