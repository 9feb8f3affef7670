/*
 * Implements PortalQuotaContentDao by passing each call to static DBAgent methods. Entity-based
 * save and delete go through DBAgent directly, while the id-based deletes run HQL bulk statements.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.QuotaContentPo;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalQuotaContentDaoImpl implements PortalQuotaContentDao {

    @Override
    public void save(QuotaContentPo quotaContentPo) {
        DBAgent.save(quotaContentPo);
    }

    @Override
    public void saveAll(List<QuotaContentPo> quotalist) {
        DBAgent.saveAll(quotalist);
    }


    @Override
    public QuotaContentPo getById(Long id) {
        return DBAgent.get(QuotaContentPo.class,id);
    }

    @Override
    public List<QuotaContentPo> getByIds(List<Long> ids) {
        // Rows are sorted by sortNo, not by their position in the ids list.
        String hql = "from QuotaContentPo where id in (:ids) order by sortNo";
        Map map = new HashMap();
        map.put("ids", ids);
        return DBAgent.find(hql,map);
    }

    @Override
    public void delete(QuotaContentPo quotaContentPo) {
        DBAgent.delete(quotaContentPo);
    }

    @Override
    public void deleteAll(List<QuotaContentPo> quotaContentPoList) {
        DBAgent.deleteAll(quotaContentPoList);
    }

    @Override
    public void deleteByIds(List<Long> IdList) {
        // All ids go into one IN clause in a single statement, with no splitting into batches.
        String hql = "delete from QuotaContentPo where id in (:ids)";
        Map map = new HashMap();
        map.put("ids", IdList);
        DBAgent.bulkUpdate(hql,map);
    }

    @Override
    public void delete(Long id) {
        // The parentheses around the parameter make this the same as a plain id = :id match.
        String hql = "delete from QuotaContentPo where id=(:id)";
        Map map = new HashMap();
        map.put("id", id);
        DBAgent.bulkUpdate(hql,map);
    }
}
