/*
 * Writes and reads operation log records. The class is itself a Hibernate DAO and also holds an
 * injected OperationLogDao. Inserts stamp the current time, user and remote address onto a new
 * record before saving it. Every query builds a DetachedCriteria sorted newest first and then runs
 * either the paged executeCriteria or the -1, -1 overload, depending on the pagination flag.
 * Saves, criteria queries and the docBodyId lookup use the inherited DAO methods. Lookup and
 * deletion by id and deletion of log lists use operationLogDao, which must be set through its
 * setter before those calls.
 */
package com.rentedex.ctp.common.operationlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.operationlog.dao.OperationLogDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.XMLCoder;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

public class OperationlogManagerImpl extends BaseHibernateDao<OperationLog> implements OperationlogManager {
    /**
     * Set only through setOperationLogDao. Every method that uses it throws a NullPointerException
     * if it was never set.
     */
    private OperationLogDao operationLogDao;

    @Override
    public void insertOplog(Long objectId, Long subObjectId, ApplicationCategoryEnum category, String actionType,
                            String contentLabel, Object... contentParameters) {
        OperationLog olog = new OperationLog();
        olog.setIdIfNew();
        olog.setActionTime(new Date());
        olog.setActionType(actionType);
        olog.setContentLabel(contentLabel);
        olog.setMemberId(AppContext.currentUserId());
        olog.setObjectId(objectId);
        olog.setSubObjectId(subObjectId);
        // category must be non-null. Its key() is stored as moduleId, the value that
        // getOperationLogByCat and getOperationLogByCondition filter on.
        olog.setModuleId(category.key());
        olog.setRemoteIp(AppContext.getRemoteAddr());
        // Only a null array is skipped. A call that passes no extra arguments still gets an empty
        // array, and that array is encoded.
        if (contentParameters != null) {
            String str = XMLCoder.encoder(contentParameters);
            olog.setContentParameters(str);
        }
        super.save(olog);
    }

    @Override
    public void insertOplog(Long objectId, ApplicationCategoryEnum category, String actionType, String contentLabel,
                            Object... contentParameters) {
        // Stores a null subObjectId. queryBySubObjectIdAndObjectId finds such records only when it
        // is also called with a null subObjectId, through its is-null test.
        this.insertOplog(objectId, null, category, actionType, contentLabel, contentParameters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> queryByObjectId(Long objectId, boolean needPagination) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class)
                .add(Expression.eq("objectId", objectId));
        criteria.addOrder(Order.desc("actionTime"));
        // With pagination the single-argument overload runs; otherwise the -1, -1 overload runs.
        // Every query below repeats this pattern.
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> getAllOperationLog(boolean needPagination) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @Override
    public void backupLog(String oldDate) {
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> queryBySubObjectIdOrObjectId(Long objectId, Long subObjectId, boolean needPagination) {
        // A row matches if either condition holds. For example, objectId 5 with a null subObjectId
        // returns the logs of object 5 plus every log that has no sub-object.
        Criterion subObjectIdExpression = null;
        if (subObjectId == null) {
            subObjectIdExpression = Expression.isNull("subObjectId");
        } else {
            subObjectIdExpression = Expression.eq("subObjectId", subObjectId);
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class)
                .add(Expression.or(Expression.eq("objectId", objectId), subObjectIdExpression));
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> getAllOperationLog(List<Long> objectIdList, boolean pagenate) {

        // A null or empty list returns null rather than an empty list, so callers must check for
        // null. This branch also never builds an IN clause with no values.
        if (objectIdList != null && !objectIdList.isEmpty()) {

            DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class)
                    .add(Expression.in("objectId", objectIdList));
            criteria.addOrder(Order.desc("actionTime"));

            if (pagenate)
                return super.executeCriteria(criteria);

            return super.executeCriteria(criteria, -1, -1);

        } else
            return null;

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> queryBySubObjectIdAndObjectId(Long objectId, Long subObjectId, boolean needPagination) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);
        criteria.add(Expression.eq("objectId", objectId));
        if (subObjectId == null) {
            criteria.add(Expression.isNull("subObjectId"));
        } else {
            criteria.add(Expression.eq("subObjectId", subObjectId));
        }
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<OperationLog> queryBySubObjectId(Long subObjectId, boolean needPagination) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class)
                .add(Expression.eq("subObjectId", subObjectId));
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @Override
    public List<OperationLog> getOperationLogByCat(int catId, boolean needPagination) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class)
                .add(Expression.eq("moduleId", catId));
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @Override
    public List<OperationLog> getOperationLogByCondition(String category, String startTime,
                                                         String endTime, boolean needPagination)
            throws Exception {
        DetachedCriteria criteria = DetachedCriteria.forClass(OperationLog.class);
        // Inputs are expected as yyyy-MM-dd. The appended times widen them to whole days: start x
        // becomes "x 00:00:00" and end y becomes "y 23:59:59", so the whole end day is included.
        if (StringUtils.isNotBlank(startTime))
            startTime += " 00:00:00";
        if (StringUtils.isNotBlank(endTime))
            endTime += " 23:59:59";
        if ((category != null) && !("".equals(category))) {
            // category must be numeric text. Otherwise Integer.valueOf throws
            // NumberFormatException, which leaves through the throws clause.
            criteria.add(Expression.eq("moduleId", Integer.valueOf(category)));
        }
        if ((startTime != null) && !("".equals(startTime)) && (endTime != null) && !("".equals(endTime))) {
            criteria.add(Expression.between("actionTime", Datetimes.parse(startTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss"),
                    Datetimes.parse(endTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
        } else if ((startTime != null) && !("".equals(startTime)) && ((endTime == null) || "".equals(endTime))) {
            // Only a start is given: an inclusive lower bound. OperationLogDaoImpl's start-only
            // branch is strict instead.
            criteria.add(Expression.ge("actionTime", Datetimes.parse(startTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
        } else if (((startTime == null) || "".equals(startTime)) && ((endTime != null) && !("".equals(endTime)))) {
            criteria.add(Expression.le("actionTime", Datetimes.parse(endTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss")));
        }
        criteria.addOrder(Order.desc("actionTime"));
        if (needPagination)
            return super.executeCriteria(criteria);
        return super.executeCriteria(criteria, -1, -1);
    }

    @Override
    public void deleteLogById(String id) throws Exception {

        // id holds a comma-separated list. Empty pieces, such as the one in "3,,7", are skipped.
        // Each piece is parsed just before its delete, so a non-numeric piece throws after the
        // earlier ids are already deleted.
        String[] ids = id.split(",");
        for (String s : ids) {
            if (s != null && !"".equals(s)) {

                operationLogDao.deleteById(Long.valueOf(s));
            }
        }
    }

    @Override
    public void deleteLogById(Long id) {
        // Loads the entity first and deletes the loaded object. The String overload calls the
        // DAO's deleteById for each id instead.
        operationLogDao.deleteObject(operationLogDao.get(id));
    }

    public OperationLogDao getOperationLogDao() {
        return operationLogDao;
    }

    public void setOperationLogDao(OperationLogDao operationLogDao) {
        this.operationLogDao = operationLogDao;
    }

    @Override
    public void deleteLogByObjectId(List<OperationLog> logList) {
        // Deletes the given objects one at a time. An empty list does nothing, and a null list
        // throws.
        for (int i = 0; i < logList.size(); i++) {
            operationLogDao.deleteObject(logList.get(i));
        }


    }

    @Override
    public OperationLog getOperationLogById(Long id) {
        return operationLogDao.get(id);
    }

    @Override
    public OperationLog getOperationLogByDocHistoryBodyId(Long id) {
        // findUniqueBy expects at most one log per docBodyId.
        return super.findUniqueBy("docBodyId", id);
    }
}
