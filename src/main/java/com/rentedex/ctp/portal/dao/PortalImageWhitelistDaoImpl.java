/*
 * Keeps whitelist rows through DBAgent with single and batch saves, a delete scoped to one image
 * id and usePrimary value, an unfiltered listing and an existence check. Entries are matched by
 * imageId, so one image may have several rows that differ in usePrimary. The delete removes only
 * the matching pair, while existWhitelist stays true while any row for the image remains.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalImageWhitelist;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动门户白名单表生成和删除
 */
public class PortalImageWhitelistDaoImpl implements PortalImageWhitelistDao {
    @Override
    public void save(PortalImageWhitelist portalImageWhitelist) throws BusinessException {
        // Uses save rather than the saveOrUpdate used by the other DAOs shown here.
        DBAgent.save(portalImageWhitelist);
    }

    @Override
    public void deleteWhitelist(Long imgId, Long usePrimary) throws BusinessException {
        // Both keys are required, so the delete never widens to every row of an image or every
        // image with a given usePrimary. A null in either one throws BusinessException.
        if (imgId != null && usePrimary != null) {
            String hql = "delete from PortalImageWhitelist where imageId=:imageId and usePrimary=:usePrimary";
            Map<String, Object> map = new HashMap<String,Object>();
            map.put("imageId", imgId);
            map.put("usePrimary", usePrimary);
            DBAgent.bulkUpdate(hql, map);
        } else {
            throw new BusinessException("删除白名单参数不能为空!");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PortalImageWhitelist> findAll() throws BusinessException {
        return DBAgent.find("from PortalImageWhitelist");
    }

    @Override
    public boolean existWhitelist(Long imageId) throws BusinessException {
        String hql = "from PortalImageWhitelist where imageId=:imageId";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imageId", imageId);
        // True when at least one row has this imageId, whatever its usePrimary value.
        return DBAgent.exists(hql, map);
    }

    @Override
    public void saveAll(List<PortalImageWhitelist> portalImageWhitelistList) throws BusinessException {
        DBAgent.saveAll(portalImageWhitelistList);
    }
}
