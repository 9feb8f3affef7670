/*
 * Builds an HQL query over OperationLog from an optional module id and optional time bounds, and
 * runs it through the inherited find with named parameters. It can also delete a log by id through
 * the inherited delete.
 */
package com.rentedex.ctp.common.operationlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationLogDaoImpl extends BaseHibernateDao<OperationLog>
  implements OperationLogDao
{
  public List<OperationLog> queryByCondition(String category, String startTime, String endTime)
    throws Exception
  {
    // haveCat decides whether a time clause is joined with "and" or opens the where clause. For
    // example, category "3" with only a start gives "where log.moduleId = :category and
    // log.actionTime > :startTime".
    boolean haveCat = false;
    Map map = new HashMap();

    String hql = "from OperationLog as log";
    if ((null != category) && (!"".equals(category))) {
      hql = hql + " where log.moduleId = :category";
      map.put("category", category);
      haveCat = true;
    }

    if ((null != startTime) && (!"".equals(startTime)) && (null != endTime) && (!"".equals(endTime))) {
      if (haveCat)
        hql = hql + " and ";
      else {
        hql = hql + " where ";
      }

      hql = hql + " log.actionTime between :startTime  and :endTime";
      map.put("startTime", startTime);
      map.put("endTime", endTime);
    }
    else if ((null != startTime) && (!"".equals(startTime)) && ((null == endTime) || ("".equals(endTime)))) {
      if (haveCat)
        hql = hql + " and ";
      else {
        hql = hql + " where ";
      }

      // When only one bound is set, that bound is exclusive, unlike between, which includes both
      // ends. The times are bound exactly as the given strings.
      hql = hql + " log.actionTime > :startTime";
      map.put("startTime", startTime);
    }
    else if (((null == startTime) || ("".equals(startTime))) && (null != endTime) && (!"".equals(endTime))) {
      if (haveCat)
        hql = hql + " and ";
      else {
        hql = hql + " where ";
      }

      hql = hql + " log.actionTime < :endTime";
      map.put("endTime", endTime);
    }

    return super.find(hql, map, new Object[0]);
  }

  public void deleteById(long id) {
    super.delete(id);
  }
}
