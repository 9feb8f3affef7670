/*
 * Builds Hibernate queries over historical affair records and passes them to DBAgent to run.
 * getByConditionsPagination assembles an HQL string whose where clause grows by one condition for
 * each recognised key in the parameter map, then passes that same map as the named parameters. The
 * other two methods use criteria objects keyed on objectId and return null instead of querying
 * when no object id is supplied.
 */
package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.affair.po.CtpAffairHis;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class HisAffairDaoImpl implements HisAffairDao {

    @Override
    public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map params) throws BusinessException {
        StringBuilder hql = new StringBuilder("from " + CtpAffairHis.class.getName() + " where ");
        // Only the key's presence is tested, so a key mapped to null still adds its condition.
        if(params.containsKey("objectId")){
            hql.append(" objectId=:objectId and ");
        }
        if(params.containsKey("memberId")){
            hql.append(" memberId=:memberId and ");
        }
        if(params.containsKey("app")){
            hql.append(" app=:app and ");
        }
        if(params.containsKey("subObjectId")){
            hql.append(" subObjectId=:subObjectId and ");
        }
        if(params.containsKey("state")){
            hql.append(" state=:state and ");
        }
        if(params.containsKey("subState")){
            hql.append(" subState=:subState and ");
        }
        // Closes the chain of trailing "and"s so the clause stays valid; with no filters the query
        // reads "where id is not null order by createDate".
        hql.append(" id is not null ");

        hql.append(" order by createDate");
       return DBAgent.find(hql.toString(), params, flipInfo);
    }

    /**
     * 获取所有的一个事项
     */
    @Override
    public List<CtpAffairHis> getALLAffairsList(Long elementId) throws BusinessException {
        if(elementId == null) {
            return null;
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(CtpAffairHis.class).add(Restrictions.eq("objectId", elementId));
        return DBAgent.findByCriteria(criteria);
    }


    @Override
    public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params) throws BusinessException {
        DetachedCriteria criteria = DetachedCriteria.forClass(CtpAffairHis.class);
        Long summaryId = null;
        // Any value whose toString is a decimal long works, e.g. Long 42 or String "42" both give
        // 42; other text throws NumberFormatException.
        if(params.get("objectId") != null) {
            summaryId = Long.parseLong(params.get("objectId").toString());
        }
        // A missing object id yields null rather than an empty list, so callers must check for
        // null.
        if(summaryId == null) {
            return null;
        }
        // Keeps only the sent, done and pending states for the object.
        criteria.add(Restrictions.eq("objectId", summaryId))
                .add(Restrictions.in("state", new Object[]{
                        StateEnum.col_sent.key(),
                        StateEnum.col_done.key(),
                        StateEnum.col_pending.key()
                }));
        if(params.get("app") != null) {
            criteria.add(Restrictions.eq("app", params.get("app")));
        }
        // Records whose delete flag is set are left out.
        criteria.add(Restrictions.eq("delete", false));
        // Rows with higher state keys come first, then the newest receiveTime within each state,
        // then ascending subObjectId as the tie-breaker.
        criteria.addOrder(Order.desc("state"));
        criteria.addOrder(Order.desc("receiveTime"));
        criteria.addOrder(Order.asc("subObjectId"));
        // With no paging info, every matching row is fetched.
        if(flipInfo == null) {
            return DBAgent.findByCriteria(criteria);
        }
        return DBAgent.findByCriteria(criteria, flipInfo);
    }


}
