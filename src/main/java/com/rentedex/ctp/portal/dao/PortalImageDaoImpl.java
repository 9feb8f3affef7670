/*
 * Implements image storage with DBAgent and keeps preset rows (sysinit 1) apart from user rows
 * (sysinit 0). Rename, move and delete touch only sysinit 0 rows, while deletePresetImages
 * physically removes only sysinit 1 rows. Deleting sets isdelete = 1, which findImages then
 * filters out. save, rename, move and delete stamp updateTime and the current user. Ids arrive as
 * strings parsed to Long, so a non-numeric id throws NumberFormatException before any query runs.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalImage;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see com.rentedex.ctp.portal.dao.PortalImageDao
 */
public class PortalImageDaoImpl implements PortalImageDao, com.rentedex.ctp.portal.manager.PortalImageManager {


    @Override
    public void save(PortalImage portalImage) throws BusinessException {
        portalImage.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        portalImage.setUpdateUser(AppContext.currentUserId());
        DBAgent.saveOrUpdate(portalImage);
    }

    @Override
    public void saveAll(List<PortalImage> portalImageList) throws BusinessException {
        DBAgent.saveAll(portalImageList);
    }

    @Override
    public void updateName(String id, String name) throws BusinessException {
        // A null id or a blank name throws BusinessException. Otherwise the rename applies only if
        // the id belongs to a sysinit 0 row, and a preset id updates nothing without error.
        if (id != null && !Strings.isBlank(name)) {
            String hql = "update PortalImage set name=:name,updateTime=:updateTime,updateUser=:updateUser where id=:id and sysinit=:sysinit";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("sysinit", 0);
            map.put("id", Long.parseLong(id));
            map.put("updateTime", new Timestamp(System.currentTimeMillis()));
            map.put("updateUser", AppContext.currentUserId());
            DBAgent.bulkUpdate(hql, map);
        } else {
            throw new BusinessException("参数为空");
        }
    }

    @Override
    public void updateCategory(List<String> ids, String categoryId) throws BusinessException {
        if (ids != null && ids.size() != 0 && categoryId != null) {
            String hql = "update PortalImage set categoryId=:categoryId,updateTime=:updateTime,updateUser=:updateUser ";
            Map<String, Object> map = new HashMap<String, Object>();
            // sysinit 0 limits the move to user images, so any preset ids in the list stay in
            // their category.
            map.put("sysinit", 0);
            map.put("categoryId", Long.parseLong(categoryId));
            map.put("updateTime", new Timestamp(System.currentTimeMillis()));
            map.put("updateUser", AppContext.currentUserId());
            int num = 0;
            // The ids become an "or" chain of numbered parameters. For example, ["5","8"] yields
            // "where ( id = :id0 or  id = :id1) and sysinit = :sysinit", with id0 = 5 and id1 = 8.
            // The trailing "or" is left off only after the last id.
            hql += " where (";
            for (String id : ids) {
                if (num == ids.size() - 1) {
                    hql += " id = :id" + num;
                } else {
                    hql += " id = :id" + num + " or ";
                }
                map.put("id" + num, Long.parseLong(id));
                num++;
            }
            hql += ")";
            hql += " and sysinit = :sysinit";
            DBAgent.bulkUpdate(hql, map);
        } else {
            throw new BusinessException("参数为空");
        }
    }

    @Override
    public void deleteImages(List<String> ids) throws BusinessException {
        // This is a soft delete: rows get isdelete = 1 and keep their data, matched through the
        // same numbered "or" chain that updateCategory builds.
        String hql = "update PortalImage set isdelete = :isdelete,updateTime=:updateTime,updateUser=:updateUser";
        // A null or empty list is rejected before any HQL is built.
        if (ids == null || ids.isEmpty()) {
            throw new BusinessException("参数为空");
        }
        hql += " where (";
        int num = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isdelete", 1);
        map.put("sysinit", 0);
        map.put("updateTime", new Timestamp(System.currentTimeMillis()));
        map.put("updateUser", AppContext.currentUserId());
        for (String id : ids) {
            if (num == ids.size() - 1) {
                hql += " id = :id" + num;
            } else {
                hql += " id = :id" + num + " or ";
            }
            map.put("id" + num, Long.parseLong(id));
            num++;
        }
        hql += ")";
        hql += " and sysinit = :sysinit";
        DBAgent.bulkUpdate(hql, map);
    }

    @Override
    public FlipInfo findImages(FlipInfo fi, String categoryId, Integer sysinit) throws BusinessException {
        // Rows flagged isdelete = 1 are excluded. Under SQL null rules, a row whose isdelete is
        // null also fails the != test.
        String hql = "from PortalImage where isdelete != :isdelete ";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isdelete", 1);
        if (Strings.isNotBlank(categoryId)) {
            hql += " and categoryId=:categoryId";
            map.put("categoryId", Long.parseLong(categoryId));
        }
        if (sysinit != null) {
            hql += " and sysinit=:sysinit";
            map.put("sysinit", sysinit);
        }
        // Results come newest update first, and the page is read back from fi, which is returned
        // as passed in.
        hql += " order by updateTime desc";
        DBAgent.find(hql, map, fi);
        return fi;
    }

    @Override
    public void deletePresetImages() throws BusinessException {
        // Physically deletes every sysinit 1 row, including rows already flagged isdelete, and
        // binds no parameters.
        String hql = "delete from PortalImage where sysinit=1";
        DBAgent.bulkUpdate(hql, new Object[0]);
    }
}
