/*
 * Builds and runs queries over ReportIndex records and passes save, update and delete calls on to
 * the Hibernate base class or DBAgent. The filtered find reads each filter from the params map by
 * key, adds an HQL clause and a matching named parameter for it, and returns one page of results
 * as set by the FlipInfo. The other finders and the bulk delete work on lists of index ids or
 * report design ids.
 */
package com.rentedex.ctp.report.engine.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ReportIndexDaoImpl extends AbstractHibernateDao<ReportIndex> implements ReportIndexDao {

    @Override
    public List<ReportIndex> findReportIndex(FlipInfo fi, Map<String, Object> params) {
        Map<String, Object> hqlParams = Maps.newHashMap();
        StringBuilder hql = new StringBuilder();
        // The "WHERE 1=1" lets every optional filter below start with AND, whatever mix of keys is
        // present.
        hql.append(" FROM ReportIndex a WHERE 1=1 ");
        // A filter is turned on when its key is present, not when its value is non-null, so a key
        // mapped to null still adds its clause.
        if (params.containsKey("ids")) {
            hql.append(" AND a.id IN (:ids)");
            hqlParams.put("ids", params.get("ids"));
        }
        if (params.containsKey("indexTitle")) {
            // The title is wrapped in % so it matches anywhere in the text; setEscapeCharacter is
            // appended right after this LIKE so it applies to the escaped parameter.
            hql.append(" AND a.title like :indexTitle ").append(SQLWildcardUtil.setEscapeCharacter());
            hqlParams.put("indexTitle", "%" + SQLWildcardUtil.escape((String) params.get("indexTitle")) + "%");
        }
        if (params.containsKey("designTitle")) {
            hql.append(" AND a.designTitle like :designTitle ").append(SQLWildcardUtil.setEscapeCharacter());
            hqlParams.put("designTitle", "%" + SQLWildcardUtil.escape((String) params.get("designTitle")) + "%");
        }
        if (params.containsKey("category")) {
            hql.append(" AND a.category = :category ");
            hqlParams.put("category", params.get("category"));
        }
        if (params.containsKey("categoryId")) {
            hql.append(" AND a.categoryId = :categoryId ");
            hqlParams.put("categoryId", params.get("categoryId"));
        }
        if (params.containsKey("reportDesignId")) {
            hql.append(" AND a.reportDesignId = :reportDesignId ");
            hqlParams.put("reportDesignId", params.get("reportDesignId"));
        }
        // An empty or null design-id list adds no clause at all, so the query then returns every
        // index instead of none.
        if (params.containsKey("reportDesignIds")) {
        	List<Long> designIds = (List<Long>) params.get("reportDesignIds");
        	if(CollectionUtils.isNotEmpty(designIds)){
        		hql.append(" AND a.reportDesignId IN (:reportDesignIds) ");
        		hqlParams.put("reportDesignIds", params.get("reportDesignIds"));
        	}
        }

        // Newest first; title and then id break ties, so rows keep a fixed order from page to
        // page.
        hql.append(" ORDER BY a.createTime DESC, a.title, a.id ");
        return DBAgent.find(hql.toString(), hqlParams, fi);
    }
    @Override
    public void deleteReportIndexBatchByReportId(List<Long> reportDesignIds) {
        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("reportDesignIds", reportDesignIds);
        // Runs one HQL delete for all matching rows instead of loading each entity first.
        super.bulkUpdate("delete from ReportIndex where reportDesignId in (:reportDesignIds)", hqlParams);
    }





    @Override
    public List<ReportIndex> findReportIndex(List<Long> ids) {
        // An empty or null id list returns an empty list without going to the database.
        if(CollectionUtils.isEmpty(ids)){
            return Collections.emptyList();
        }

        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("ids", ids);
        return DBAgent.find("FROM ReportIndex ri WHERE ri.id in(:ids)", hqlParams);
    }

    @Override
    public ReportIndex getReportIndex(Long id) {
        // entityClass comes from the generic base class, here ReportIndex.
        return DBAgent.get(this.entityClass, id);
    }

    @Override
    public void deleteReportIndex(ReportIndex index) {
        super.delete(index);
    }

    @Override
    public void deleteReportIndex(List<ReportIndex> list) {
        DBAgent.deleteAll(list);
    }

    @Override
    public void updateReportIndex(ReportIndex index) {
        super.update(index);
    }

    @Override
    public void updateReportIndex(List<ReportIndex> list) {
        super.updatePatchAll(list);
    }

    @Override
    public void saveReportIndex(List<ReportIndex> indexes) {
        super.savePatchAll(indexes);
    }
}
