/*
 * Records operation-log entries and answers queries over them with Hibernate criteria, running in
 * the BASE data source. Inserts fill each entry from the current user and remote address, then
 * save it through the inherited save. Most reads build a DetachedCriteria sorted newest first by
 * actionTime; needPagination chooses the one-argument executeCriteria or the call with -1, -1.
 * Deletes and getOperationLogById go through operationLogDao, which must be set first, while
 * getAllOperationLogByConditions builds its filters in reCriteria and may run several queries.
 */
package com.rentedex.ctp.common.operationlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.operationlog.dao.OperationLogDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;

@ProcessInDataSource(name=DataSourceName.BASE)
public class OperationlogManagerImpl extends BaseHibernateDao<OperationLog> implements OperationlogManager
{
  /**
   * Injected through setOperationLogDao, and used only by the delete methods and
   * getOperationLogById.
   */
  private OperationLogDao operationLogDao;

  /**
   * Stamps the entry with the current time, user id and remote address from AppContext. category
   * must be non-null, because its key becomes moduleId. When the method is called with no trailing
   * arguments, contentParameters is an empty array, not null, so it is still XML-encoded; only an
   * explicit null leaves it unset.
   */
  public void insertOplog(final Long objectId, final Long subObjectId, final ApplicationCategoryEnum category, final String actionType, final String contentLabel, final Object... contentParameters)
  {
    OperationLog olog = new OperationLog();
    olog.setIdIfNew();
    olog.setActionTime(new Date());
    olog.setActionType(actionType);
    olog.setContentLabel(contentLabel);
    olog.setMemberId(AppContext.currentUserId());
    olog.setObjectId(objectId);
    olog.setSubObjectId(subObjectId);
    olog.setModuleId(category.key());
    olog.setRemoteIp(AppContext.getRemoteAddr());
    if (contentParameters != null)
    {
      String str = XMLCoder.encoder(contentParameters);
      olog.setContentParameters(str);
    }
    super.save(olog);
  }

  /**
   * Passes a null sub-object, so entries written here are found by queryBySubObjectIdAndObjectId
   * with a null subObjectId.
   */
  public void insertOplog(Long objectId, ApplicationCategoryEnum category, String actionType, String contentLabel, Object... contentParameters)
  {
    insertOplog(objectId, null, category, actionType, contentLabel, contentParameters);
  }

  public void backupLog(String string)
  {
  }

  /**
   * Returns null rather than an empty list when objectIds is null or empty, so callers must check
   * for null.
   */
  public List<OperationLog> getAllOperationLog(List<Long> objectIds, boolean needPagination)
  {
    if ((objectIds == null) || (objectIds.isEmpty()))
      return null;
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class).add(Expression.in("objectId", objectIds));
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  public List<OperationLog> getAllOperationLog(boolean needPagination)
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  public List<OperationLog> getOperationLogByCat(int catId, boolean needPagination)
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class).add(Expression.eq("moduleId", Integer.valueOf(catId)));
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  /**
   * startTime and endTime are day strings in yyyy-MM-dd form. The start is widened to 00:00:00 and
   * the end to 23:59:59, so a one-day range covers the whole day. Both are parsed in the JVM's
   * default time zone.
   */
  public List<OperationLog> getOperationLogByCondition(String category, String startTime, String endTime, boolean needPagination) throws Exception
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);

    if (StringUtils.isNotBlank(startTime)) {
      startTime = startTime + " 00:00:00";
    }
    if (StringUtils.isNotBlank(endTime)) {
      endTime = endTime + " 23:59:59";
    }

    if ((null != category) && (!"".equals(category)))
    {
      // category must parse as an integer; otherwise Integer.valueOf throws NumberFormatException.
      criteria.add(Expression.eq("moduleId", Integer.valueOf(category)));
    }

    if ((null != startTime) && (!"".equals(startTime)) && (null != endTime) && (!"".equals(endTime))) {
      criteria.add(Expression.between("actionTime", Datetimes.parse(startTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss"), Datetimes.parse(endTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
    }
    else if ((null != startTime) && (!"".equals(startTime)) && ((null == endTime) || ("".equals(endTime)))) {
      criteria.add(Expression.ge("actionTime", Datetimes.parse(startTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
    }
    else if (((null == startTime) || ("".equals(startTime))) && (null != endTime) && (!"".equals(endTime))) {
      criteria.add(Expression.le("actionTime", Datetimes.parse(endTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
    }

    criteria.addOrder(Order.desc("actionTime"));

    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  public List<OperationLog> queryByObjectId(Long objectId, boolean needPagination)
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class).add(Expression.eq("objectId", objectId));
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  public List<OperationLog> queryBySubObjectId(Long subObjectId, boolean needPagination)
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class).add(Expression.eq("subObjectId", subObjectId));
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  /**
   * A null subObjectId matches only entries that have no sub-object. For example, (5, null) finds
   * the entries for object 5 that were logged through the shorter insertOplog.
   */
  public List<OperationLog> queryBySubObjectIdAndObjectId(Long objectId, Long subObjectId, boolean needPagination)
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);
    criteria.add(Expression.eq("objectId", objectId));
    if (subObjectId == null) {
      criteria.add(Expression.isNull("subObjectId"));
    }
    else {
      criteria.add(Expression.eq("subObjectId", subObjectId));
    }

    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  /**
   * An entry matches if either condition holds. With a null subObjectId, every entry lacking a
   * sub-object is returned alongside the entries for objectId.
   */
  public List<OperationLog> queryBySubObjectIdOrObjectId(Long objectId, Long subObjectId, boolean needPagination)
  {
    Criterion subObjectIdExpression = null;
    if (subObjectId == null) {
      subObjectIdExpression = Expression.isNull("subObjectId");
    }
    else {
      subObjectIdExpression = Expression.eq("subObjectId", subObjectId);
    }
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class).add(Expression.or(Expression.eq("objectId", objectId), subObjectIdExpression));
    criteria.addOrder(Order.desc("actionTime"));
    if (needPagination)
      return super.executeCriteria(criteria);
    return super.executeCriteria(criteria, -1, -1);
  }

  /**
   * Deletes each comma-separated id in turn and skips empty pieces, so "4,,7," deletes 4 and 7. A
   * non-numeric piece throws NumberFormatException, and any ids before it are already deleted.
   */
  public void deleteLogById(String id)
    throws Exception
  {
    String[] ids = id.split(",");
    for (String s : ids) {
      if ((null == s) || ("".equals(s)))
        continue;
      this.operationLogDao.deleteById(Long.valueOf(s).longValue());
    }
  }

  public void deleteLogById(Long id)
  {
    // Loads the entity through the DAO and passes it to deleteObject, instead of deleting by id.
    this.operationLogDao.deleteObject(this.operationLogDao.get(id));
  }

  public OperationLogDao getOperationLogDao() {
    return this.operationLogDao;
  }

  public void setOperationLogDao(OperationLogDao operationLogDao) {
    this.operationLogDao = operationLogDao;
  }

  public void deleteLogByObjectId(List<OperationLog> logList) {
    for (int i = 0; i < logList.size(); i++)
      this.operationLogDao.deleteObject(logList.get(i));
  }

  public OperationLog getOperationLogById(Long id) {
    return (OperationLog)this.operationLogDao.get(id);
  }

  public OperationLog getOperationLogByDocHistoryBodyId(Long id) {
    return (OperationLog)findUniqueBy("docBodyId", id);
  }

  /**
   * Matches entries whose objectId or subObjectId is in objectIds and adds the filters from
   * Params. It always fetches unpaged results and pages them afterwards through
   * CommonTools.pagenate. Returns null for a null or empty objectIds.
   */
  public List<OperationLog> getAllOperationLogByConditions(List<Long> objectIds, boolean needPagination, Map<String, Object> Params) {
    if ((objectIds == null) || (objectIds.isEmpty()))
      return null;
    List list = new ArrayList();
    List l = new ArrayList();
    // Exactly 1000 ids still go in a single query; only larger lists are split. Each chunk comes
    // back sorted newest first, but chunks are appended one after another, so the combined list is
    // ordered only within each chunk.
    if (objectIds.size() > 1000) {
      // query in chunks to stay below the database's IN-list limit
      List[] objectId = Strings.splitList(objectIds, 999);
      for (List ids : objectId) {
        DetachedCriteria criteria = reCriteria(Params);
        Criterion subObjectIdExpression = Expression.in("o.subObjectId", ids);
        criteria.add(Expression.or(Expression.in("objectId", ids), subObjectIdExpression));
        l = super.executeCriteria(criteria, -1, -1);
        list.addAll(l);
      }
    }
    else {
      DetachedCriteria criteria = reCriteria(Params);
      Criterion subObjectIdExpression = Expression.in("o.subObjectId", objectIds);
      criteria.add(Expression.or(Expression.in("objectId", objectIds), subObjectIdExpression));

      list = super.executeCriteria(criteria, -1, -1);
    }

    if (needPagination)
      return CommonTools.pagenate(list);
    return list;
  }

  /**
   * Builds the base criteria with alias o from Params. It reads userName, title, fromTime, toTime
   * and actionType as Strings, and applies each filter only when that value is not blank.
   */
  private DetachedCriteria reCriteria(Map<String, Object> Params)
  {
    String userName = (String)Params.get("userName");
    String title = (String)Params.get("title");
    String toTime = (String)Params.get("toTime");
    String fromTime = (String)Params.get("fromTime");
    String actionType = (String)Params.get("actionType");
    DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class, "o");
    if (Strings.isNotBlank(userName)) {
      // Matches members by name through a raw SQL subquery on org_member. The name is
      // wildcard-escaped, wrapped in % for a contains match, and bound as a parameter.
      criteria.add(Restrictions.sqlRestriction(" {alias}.member_id in (select id from org_member where name like ?)", "%" + SQLWildcardUtil.escape(userName) + "%", new StringType()));
    }
    if (Strings.isNotBlank(title)) {
      // The title must appear directly after the literal closing and opening string tags in the
      // encoded contentParameters text; anything may follow it.
      criteria.add(Restrictions.like("o.contentParameters", "%</string>  <string>" + SQLWildcardUtil.escape(title) + "%"));
    }

    if (Strings.isNotBlank(fromTime)) {
      // fromTime is applied inclusively with ge on the value from Datetimes.getTodayFirstTime, and
      // toTime with le on getTodayLastTime.
      criteria.add(Restrictions.ge("o.actionTime", Datetimes.getTodayFirstTime(fromTime)));
    }
    if (Strings.isNotBlank(toTime)) {
      criteria.add(Restrictions.le("o.actionTime", Datetimes.getTodayLastTime(toTime)));
    }
    if (Strings.isNotBlank(actionType)) {
      // actionType is a comma-separated list, and an entry matches any listed type; for example,
      // "1,3" keeps types 1 and 3.
      String[] actionTypes = actionType.split(",");
      criteria.add(Restrictions.in("o.actionType", actionTypes));
    }
    else {
      // With no actionType filter, only entries whose actionType is null are kept, not all
      // entries.
      criteria.add(Restrictions.isNull("o.actionType"));
    }
    criteria.addOrder(Order.desc("o.actionTime"));
    return criteria;
  }
}
