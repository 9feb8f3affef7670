/*
 * Implements the category DAO with HQL through DBAgent and with the save, update, delete and batch
 * helpers inherited from BaseDao. Queries build a named-parameter map alongside the HQL text, and
 * each write delegates straight to the base class.
 */
package com.rentedex.ctp.report.category.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表类型管理实现类
 *
 */
public class ReportCategoryDaoImpl extends BaseDao<ReportCategory> implements ReportCategoryDao {

    @Override
    public List<ReportCategory> findReportCategory(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The always-true 1 = 1 lets each optional filter start with AND; with no orgAccountId
        // key, categories of every account are returned.
        StringBuilder hql = new StringBuilder("FROM ReportCategory WHERE 1 = 1");
        if (params.containsKey("orgAccountId")) {
            hql.append(" AND orgAccountId = :orgAccountId ");
            map.put("orgAccountId", params.get("orgAccountId"));
        }
        // Rows come back ordered by sort, with creation date breaking ties.
        hql.append(" ORDER BY sort,createDate");
        return DBAgent.find(hql.toString(), map);
    }

    @Override
    public ReportCategory getReportCategory(Long id) {
        return DBAgent.get(ReportCategory.class, id);
    }

    @Override
    public void saveReportCategory(ReportCategory category) {
        super.save(category);
    }

    @Override
    public void updateReportCategory(ReportCategory category) {
        super.update(category);
    }

    @Override
    public List<ReportCategory> findChildReportCategory(ReportCategory category) {
        String hql = "from ReportCategory where parentId = :parentId";
        Map<String,Object> hqlParams = Maps.newHashMap();
        // Matches only rows whose parentId is this category's id, so grandchildren are not
        // included.
        hqlParams.put("parentId", category.getId());
        return DBAgent.find(hql,hqlParams);
    }

	@Override
	public void updateBatch(List<ReportCategory> list) {
		super.updatePatchAll(list);
	}

	@Override
	public void removeReportCategory(ReportCategory category) {
		super.delete(category);
	}

	@Override
	public List<ReportCategory> findReportCategory(List<Long> ids) {
		Map<String,Object> hqlParams = Maps.newHashMap();
        hqlParams.put("ids", ids);
        // Looks up categories by primary key, for any number of ids in one query.
        return DBAgent.find("from ReportCategory where id in (:ids)" , hqlParams);
	}

	@Override
	public void saveBatch(List<ReportCategory> list) {
		super.savePatchAll(list);
	}
    
}
