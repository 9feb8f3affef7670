package com.rentedex.apps.collaboration.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;

/**
 * Reads of col_summary (bean "colDao"). A form collaboration is one whose body is a form
 * (MainbodyType.FORM).
 */
public class ColDaoImpl implements ColDao {

    @Override
    public int findIndexResumeCount(Date beginDate, Date endDate, boolean onlyForm) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        return DBAgent.count("select count(s.id) " + indexResumeHql(beginDate, endDate, onlyForm, params), params);
    }

    @Override
    public List<Long> findIndexResumeIDList(Date beginDate, Date endDate, Integer firstRow, Integer pageSize,
            boolean onlyForm) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        String hql = "select s.id " + indexResumeHql(beginDate, endDate, onlyForm, params) + " order by s.createDate";
        List<Long> ids = DBAgent.find(hql, params);
        if (firstRow == null || pageSize == null || pageSize <= 0) {
            return ids;
        }
        int from = Math.min(Math.max(firstRow, 0), ids.size());
        return new ArrayList<Long>(ids.subList(from, Math.min(from + pageSize, ids.size())));
    }

    private static String indexResumeHql(Date beginDate, Date endDate, boolean onlyForm, Map<String, Object> params) {
        StringBuilder hql = new StringBuilder("from ColSummary s where 1 = 1");
        if (beginDate != null) {
            hql.append(" and s.createDate >= :beginDate");
            params.put("beginDate", beginDate);
        }
        if (endDate != null) {
            hql.append(" and s.createDate <= :endDate");
            params.put("endDate", endDate);
        }
        if (onlyForm) {
            hql.append(" and s.bodyType = :bodyType");
            params.put("bodyType", String.valueOf(MainbodyType.FORM.getKey()));
        }
        return hql.toString();
    }
}
