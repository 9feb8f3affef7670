/*
 * Implements TemplateApproveRecordsDao through DBAgent, using a criteria query for the list lookup
 * and an HQL bulk delete keyed by approval id and delete flag.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.po.ApproveRecordsPO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class TemplateApproverRecordsDaoImpl extends BaseHibernateDao<ApproveRecordsPO> implements
        TemplateApproveRecordsDao {
    @Override
    public List saveTemplateApproveList(List<ApproveRecordsPO> lists) throws BusinessException {
        return DBAgent.saveAll(lists);
    }

    @Override

    public void deleteARPhysicallyByTempApproveIdAndDel(Long templateApproveID,
                                                        int isdeal) throws BusinessException {
        // The entity name comes from the class's simple name, so the query reads delete from
        // ApproveRecordsPO as a where .... Only rows matching both the approval id and the given
        // isDelete value are removed; for example, isdeal 1 leaves rows with isDelete 0.
        StringBuilder hql = new StringBuilder(" delete from ")
                .append(ApproveRecordsPO.class.getSimpleName())
                .append(" as a where a.templateApproveID = :templateApproveID and a.isDelete =:isDelete ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("templateApproveID", templateApproveID);
        params.put("isDelete", isdeal);
        DBAgent.bulkUpdate(hql.toString(), params);
    }

    @Override
    public List<ApproveRecordsPO> getListByApproveId(Long templateApproveID,
                                                     FlipInfo fi) throws BusinessException {
        DetachedCriteria criteria = DetachedCriteria.forClass(ApproveRecordsPO.class);
        criteria.add(Restrictions.eq("templateApproveID", templateApproveID));
        // The status filter applies only when fi and its params are present and hold an Integer
        // under "status", and it matches by equality.
        Integer status = (fi != null && fi.getParams() != null) ? (Integer) fi.getParams().get("status") : null;
        if (status != null) {
            criteria.add(Restrictions.eq("status", status));
        }
        // Without FlipInfo the full list for the approval id is returned, and with it a single
        // page. No ordering is set.
        if (fi == null) {
            return DBAgent.findByCriteria(criteria);
        } else {
            return DBAgent.findByCriteria(criteria, fi);
        }
    }

    @Override
    public ApproveRecordsPO getById(Long id) throws BusinessException {
        return DBAgent.get(ApproveRecordsPO.class, id);
    }

    @Override
    public void modifyApproveRecordsPO(ApproveRecordsPO approveRecordsPO) throws BusinessException {
        DBAgent.update(approveRecordsPO);
    }
}
