/*
 * Stores and reads portal custom menu rows through DBAgent, each method building its own HQL and
 * parameter map with no state shared between calls. Menus form a tree through parentId, where 0
 * marks a first-level menu, and siblings are ordered by sortNo. Lookups cover single rows, direct
 * children, a menu with its children, and the menus of the group account plus the current user's
 * account.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortalCustomizeMenuDaoImpl implements PortalCustomizeMenuDao {

    @Override
    public void save(PortalCustomizeMenu portalCustomizeMenu) {
        DBAgent.saveOrUpdate(portalCustomizeMenu);
    }

    @Override
    public void saveAll(List<PortalCustomizeMenu> portalCustomizeMenuList) {
        DBAgent.saveAll(portalCustomizeMenuList);
    }

    @Override
    public void delete(PortalCustomizeMenu portalCustomizeMenu) {
        DBAgent.delete(portalCustomizeMenu);
    }

    @Override
    public void deleteAll(List<PortalCustomizeMenu> portalCustomizeMenuList) {
        DBAgent.deleteAll(portalCustomizeMenuList);
    }

    @Override
    public void deleteByIds(List<Long> IdList) {
        // The whole id list is bound to the in clause as one collection parameter, so the matching
        // rows are removed in a single statement without loading each menu first.
        String hql = "delete from PortalCustomizeMenu where id in (:ids)";
        Map map =new HashMap<>();
        map.put("ids", IdList);
        DBAgent.bulkUpdate(hql, map);
    }

    @Override
    public PortalCustomizeMenu getById(Long id) {
        return DBAgent.get(PortalCustomizeMenu.class, id);
    }
    

    @Override
    public List<PortalCustomizeMenu> getByParentId(Long parentId) {
        // Direct children only, ordered by sortNo.
        String hql = " from PortalCustomizeMenu pcm where pcm.parentId = :parentId order by sortNo";
        Map<String, Long> map =new HashMap<String, Long>();
        map.put("parentId", parentId);
        return DBAgent.find(hql, map);
    }

    
    @Override
    public List<PortalCustomizeMenu> getPortalCustomizeMenuListByPortalId(Long portId) throws BusinessException {
        // A null portal id returns null, not an empty list.
        if(portId == null){
            return null;
        }
        // Matches every menu of the portal at any level, with no ordering applied.
        String hql = " from PortalCustomizeMenu pcm where pcm.portalId = :portalId";
        Map<String, Long> map =new HashMap<String, Long>();
        map.put("portalId", portId);
        return DBAgent.find(hql, map);
    }

    @Override
    public List<PortalCustomizeMenu> getAllCanSeePortalCustomizeMenus() throws BusinessException{
        // The set collapses the two ids into one when the user's account resolves to the group id.
        Set<Long> accountIdSet = new HashSet<Long>(2);
        accountIdSet.add(OrgConstants.GROUPID);
        // The current user's account is resolved at call time, so the result depends on who is
        // calling.
        accountIdSet.add(PortalCommonUtil.getAccountId(AppContext.getCurrentUser()));
        String hql = " from PortalCustomizeMenu pcm where pcm.accountId in(:accountIds)";
        Map map =new HashMap();
        // The set, not a list, is bound to the in clause, so at most two account ids are passed.
        map.put("accountIds", accountIdSet);
        return DBAgent.find(hql, map);
    }
    
    @Override
    public List<PortalCustomizeMenu> getFirstLevelMenusByPortalId(Long portalId) throws BusinessException {
        // parentId 0 selects first-level menus.
        String hql = "from PortalCustomizeMenu pcm where pcm.portalId=:portalId and pcm.parentId=:parentId";
        Map<String, Long> map =new HashMap<String, Long>();
        // Unlike getByParentId, no order by is applied here, so callers cannot rely on sortNo
        // order.
        map.put("portalId", portalId);
        map.put("parentId", 0L);
        return DBAgent.find(hql, map);
    }

    
    @Override
    public List<PortalCustomizeMenu> getPortalCustomizeMenuListByIdOrParentId(Long passId) throws BusinessException {
        // Returns the menu itself together with its direct children, one level only, ordered by
        // sortNo.
        String hql = " from PortalCustomizeMenu pcm where pcm.parentId = :parentId or pcm.id=:parentId order by sortNo";
        Map<String, Long> map =new HashMap<String, Long>();
        // The single passId value is bound once under the name parentId and reused for both the id
        // and the parentId condition.
        map.put("parentId", passId);
        return DBAgent.find(hql, map);
    }

    @Override
    public List<PortalCustomizeMenu> getAllMenus() {
        return DBAgent.loadAll(PortalCustomizeMenu.class);
    }

    @Override
    public int getMaxSortNo4FirstMenu() throws BusinessException {
        // Only parentId is filtered, so the max is taken over first-level menus of every portal
        // together. For example, first-level sortNo values 10001 and 10005 give 10005, not the
        // next free number.
        StringBuilder hql = new StringBuilder("select max(sortNo) from PortalCustomizeMenu pcm where pcm.parentId=:parentId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("parentId", 0L);
        List<Integer> list = DBAgent.find(hql.toString(), params);
        // 10000 is returned when no first-level menu exists. Otherwise the current max is returned
        // without adding 1.
        return list != null && list.get(0) != null ? (int)list.get(0) : 10000;
    }
}
