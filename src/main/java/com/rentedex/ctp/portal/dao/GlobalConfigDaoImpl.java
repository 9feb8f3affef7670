/*
 * Reads, writes and deletes PortalGlobalConfig rows through DBAgent, building HQL queries with
 * named parameters held in a map. find adds a filter only for a non-blank item and a non-null
 * entityId, so calling it with neither returns every row. The three-key getPortalGlobalConfig
 * gathers, in one query, the rows for an item at member, account, group and zero level and returns
 * them all, leaving any choice between levels to the caller. deleteBy checks all three keys before
 * it issues a bulk delete.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalConfigDaoImpl implements GlobalConfigDao {
    @Override
    public void saveGlobalCofig(PortalGlobalConfig portalGlobalConfig) throws BusinessException {
        DBAgent.saveOrUpdate(portalGlobalConfig);
    }

    @Override
    public List<PortalGlobalConfig> find(String item, Long entityId) throws BusinessException {
        // The "1 = 1" lets each optional filter begin with " and" whichever filters apply; e.g.
        // item "theme" with entityId null gives "from PortalGlobalConfig where 1 = 1 and item =
        // :item".
        StringBuilder hql = new StringBuilder("from PortalGlobalConfig where 1 = 1 ");
        Map<String, Object> map = new HashMap<String, Object>();
        if (Strings.isNotBlank(item)) {
            hql.append(" and item = :item");
            map.put("item", item);
        }
        if (entityId != null) {
            hql.append(" and entityId = :entityId");
            map.put("entityId", entityId);
        }
        return DBAgent.find(hql.toString(), map);
    }

    @Override
    public List<PortalGlobalConfig> getAllPortalGlobalConfig() throws BusinessException {
        String hql = "from PortalGlobalConfig";
        return DBAgent.find(hql);
    }

    @Override
    public List<PortalGlobalConfig> getPortalGlobalConfig(String item, Long entityId, Long accountId) throws BusinessException {
        // Four alternative scopes: member rows for entityId inside accountId; account rows whose
        // entityId and accountId both equal accountId; rows keyed by OrgConstants.GROUPID in both
        // columns; rows keyed by zero in both columns. No ordering is applied.
        StringBuilder hql = new StringBuilder("from PortalGlobalConfig where item = :item and (");
        hql.append("(entityType = 'member' and entityId = :entityId and accountId = :accountId) or ");
        hql.append("(entityType = 'account' and entityId = :accountId and accountId = :accountId) or ");
        hql.append("(entityId = :groupId and accountId = :groupId) or ");
        hql.append("(entityId = :zero and accountId = :zero)");
        hql.append(")");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("entityId", entityId);
        map.put("accountId", accountId);
        map.put("groupId", OrgConstants.GROUPID);
        // Bound as the Long 0L rather than an int, matching the Long type of the other id
        // parameters.
        map.put("zero", 0L);
        map.put("item", item);
        return DBAgent.find(hql.toString(), map);
    }

    @Override
    public List<PortalGlobalConfig> getPortalGlobalConfig(String configValue) throws BusinessException {
        // Exact equality on value; no wildcards are added.
        String hql = "from PortalGlobalConfig where value=:value";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("value", configValue);
        return DBAgent.find(hql, map);
    }

    @Override
    public void deleteAll(List<PortalGlobalConfig> portalGlobalConfigList) throws BusinessException {
        DBAgent.deleteAll(portalGlobalConfigList);
    }

    @Override
    public void deleteBy(String item, Long entityId, Long accountId) throws BusinessException {
        String hql = "delete from PortalGlobalConfig where item=:item and entityId=:entityId and accountId=:accountId";
        // All three keys are required, so each delete is scoped to one item, entity and account; a
        // blank item or a null id throws BusinessException before any statement runs.
        if (Strings.isBlank(item) || entityId == null || accountId == null) {
            throw new BusinessException("参数为空!");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("item", item);
        map.put("entityId", entityId);
        map.put("accountId", accountId);
        // Runs the HQL delete directly instead of loading entities, unlike deleteAll, which takes
        // already loaded objects.
        DBAgent.bulkUpdate(hql, map);
    }

    @Override
    public List<PortalGlobalConfig> getPortalGlobalConfigByItem(String configItem) {
        String hql = "from PortalGlobalConfig where item = :item";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("item", configItem);
        return DBAgent.find(hql, map);
    }

}
