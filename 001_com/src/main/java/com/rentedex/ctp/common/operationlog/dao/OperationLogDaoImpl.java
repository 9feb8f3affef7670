/*
 * Loads operation log rows filtered by module id and action time. It builds the HQL text and its
 * named-parameter map together, so each added clause has its value in the map. Null and empty
 * strings both count as absent, and with no filters every row is returned.
 */
package com.rentedex.ctp.common.operationlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationLogDaoImpl extends BaseHibernateDao<OperationLog> implements OperationLogDao {

    @Override
    public List<OperationLog> queryByCondition(String category, String startTime, String endTime) throws Exception {
        // Records whether a where clause already exists, so the time condition is joined with and
        // rather than a second where.
        boolean haveCat = false;

        Map<String, Object> map = new HashMap<String, Object>();

        String hql = "from OperationLog as log";
        if (null != category && !"".equals(category)) {
            hql += " where log.moduleId = :category";
            map.put("category", category);
            haveCat = true;
        }
        // Two bounds use between, which includes both ends, while a single bound uses a strict
        // comparison. For example, category "a" with only a start time gives "where log.moduleId =
        // :category and log.actionTime > :startTime".
        if (null != startTime && !"".equals(startTime) && null != endTime && !"".equals(endTime)) {
            if (haveCat)
                hql += " and ";
            else
                hql += " where ";
            hql += " log.actionTime between :startTime  and :endTime";
            map.put("startTime", startTime);
            map.put("endTime", endTime);
        }
        else if (null != startTime && !"".equals(startTime) && (null == endTime || "".equals(endTime))) {
            if (haveCat)
                hql += " and ";
            else
                hql += " where ";
            hql += " log.actionTime > :startTime";
            map.put("startTime", startTime);
        }
        else if ((null == startTime || "".equals(startTime)) && null != endTime && !"".equals(endTime)) {
            if (haveCat)
                hql += " and ";
            else
                hql += " where ";
            hql += " log.actionTime < :endTime";
            map.put("endTime", endTime);
        }
        return super.find(hql, map);
    }

    @Override
    public void deleteById(long id) {
        super.delete(id);
    }

}
