/*
 * Saves, loads, updates and soft-deletes PortalSkin records used as section frames, handing each
 * call to DBAgent.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 区域框模板实现类
 */
public class PortalSectionFrameDaoImpl implements PortalSectionFrameDao{

    public void saveSectionFrame(PortalSkin portalFrame)
            throws BusinessException {
        DBAgent.saveOrUpdate(portalFrame);
    }

    public PortalSkin getSectionFrameById(Long Id) throws BusinessException {
        return DBAgent.get(PortalSkin.class,Id);
    }

    public void deleteSectionFrame(Long Id) throws BusinessException {
        // Sets isdelete to 1 instead of removing the row, so getSectionFrameById still returns it
        // and callers must check the flag. Unlike the category DAO, no update time or user is
        // recorded.
        String hql = " update PortalSkin set isdelete=:isdelete where id=:id";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isdelete",1);
        map.put("id", Id);
        DBAgent.bulkUpdate(hql, map);
    }
    
    public void update(PortalSkin frame) throws BusinessException {
        DBAgent.update(frame);
    }
}
