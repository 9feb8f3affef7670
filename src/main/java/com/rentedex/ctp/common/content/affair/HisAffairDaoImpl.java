/*
 * Queries affair history rows (CtpAffairHis) through DBAgent. The first method builds HQL from
 * whichever keys a params map holds. The other two use Hibernate criteria filtered by objectId,
 * with optional FlipInfo paging.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffairHis;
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
		StringBuilder hql = new StringBuilder("from ").append(CtpAffairHis.class.getName()).append(" where ");
		// Each present key appends "field=:field and ". The fixed "id is not null" closes the
		// chain, so the where clause stays valid even with no keys. Example: memberId and state
		// give "where memberId=:memberId and state=:state and id is not null order by createDate".
		if (params.containsKey("objectId")) {
			hql.append(" objectId=:objectId and ");
		}
		if (params.containsKey("memberId")) {
			hql.append(" memberId=:memberId and ");
		}
		if (params.containsKey("app")) {
			hql.append(" app=:app and ");
		}
		if (params.containsKey("subObjectId")) {
			hql.append(" subObjectId=:subObjectId and ");
		}
		if (params.containsKey("state")) {
			hql.append(" state=:state and ");
		}
		if (params.containsKey("subState")) {
			hql.append(" subState=:subState and ");
		}
		hql.append(" id is not null ");
		hql.append(" order by createDate");
		return (List<CtpAffairHis>) DBAgent.find(hql.toString(), params, flipInfo);
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<CtpAffairHis> getALLAffairsList(Long objectId)throws BusinessException{
    	// A null objectId returns null rather than an empty list, so callers must check.
    	if(objectId == null){
    		return null;
    	}
        DetachedCriteria criteria = DetachedCriteria.forClass(CtpAffairHis.class).add(Restrictions.eq("objectId", objectId));
        return (List<CtpAffairHis>)DBAgent.findByCriteria(criteria);
    }

    @SuppressWarnings({ "unchecked" })
	@Override
	public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params) throws BusinessException {
        DetachedCriteria criteria = DetachedCriteria.forClass(CtpAffairHis.class);

        Long objectId = null;
        if(params.get("objectId") != null){
            // The value is parsed from its string form, so a Long or a numeric String both work. A
            // non-numeric value throws NumberFormatException, and a missing key returns null.
            objectId = Long.parseLong(params.get("objectId").toString());
        }
        if(objectId == null) return null;

        criteria.add(Restrictions.eq("objectId", objectId))
            .add(Restrictions.in("state", new Object[]{StateEnum.col_sent.key(), StateEnum.col_done.key(), StateEnum.col_pending.key()}));

        if(params.get("app") != null){
            criteria.add(Restrictions.eq("app", params.get("app")));
        }
        criteria.add(Restrictions.eq("delete", false));
        // Descending state lists done (4) before pending (3) before sent (2). Within a state, the
        // newest receiveTime comes first, then subObjectId ascending.
        criteria.addOrder(Order.desc("state"));
        criteria.addOrder(Order.desc("receiveTime"));
        criteria.addOrder(Order.asc("subObjectId"));

        // A null flipInfo returns every matching row unpaged.
        if(flipInfo == null){
        	return (List<CtpAffairHis>)DBAgent.findByCriteria(criteria);
        }else{
        	return (List<CtpAffairHis>)DBAgent.findByCriteria(criteria, flipInfo);
        }
	}

}
