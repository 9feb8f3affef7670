/*
 * Stores icon labels through DBAgent and uses isInuse as a soft-delete flag. Lookups by label
 * style return only rows with isInuse 0, ordered by labelSort. Deletion sets isInuse to 1 instead
 * of removing the row. So a label removed by delPortalLable disappears from
 * findByPortalIconStyleId while its row stays in the table.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalIconLabel;
import com.rentedex.ctp.util.DBAgent;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PortalIconLabelDaoImpl implements PortalIconLabelDao {

    /**
     * @see PortalIconLabelDao#findByPortalIconStyleId
     */
    @Override
    public List<PortalIconLabel> findByPortalIconStyleId(Integer labelStyle) throws BusinessException {
        String hql =  "from PortalIconLabel where isInuse = :isInuse and labelStyle=:labelStyle ";
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("isInuse", 0);
        map.put("labelStyle", labelStyle);
        hql  += " order by labelSort";
        return DBAgent.find(hql, map);
    }

    /**
     * @see PortalIconLabelDao#savePortalLable
     */
    @Override
    public void savePortalLable(PortalIconLabel portalLable) throws BusinessException {
        // createTime is set to now on every call, including when saveOrUpdate updates an existing
        // label.
        portalLable.setCreateTime(new Timestamp(System.currentTimeMillis()));
        portalLable.setUpdateUser(AppContext.currentUserId());
        DBAgent.saveOrUpdate(portalLable);
    }

    /**
     * @see PortalIconLabelDao#delPortalLable
     */
    @Override
    public void delPortalLable(Long portalLableId) throws BusinessException {
        // Marks the label removed by setting isInuse to 1, the value that findByPortalIconStyleId
        // filters out. An id with no row updates nothing.
        String hql = " update PortalIconLabel set isInuse=:isInuse where id=:id ";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isInuse", 1);
        map.put("id", portalLableId);
        DBAgent.bulkUpdate(hql, map);
    }
}
