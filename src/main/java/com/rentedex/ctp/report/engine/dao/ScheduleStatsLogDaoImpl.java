/*
 * Saves and reads scheduled-task execution logs through DBAgent. Only successful runs (success =
 * 1) are returned by the queries. The two list queries build different select clauses but share
 * buildCondition, which appends optional AND clauses to the caller's HQL builder and puts their
 * values into the same parameter map. So it must run after the WHERE clause and before ORDER BY.
 * Paging comes from the "page" and "size" keys, defaulting to page 1 with 20 rows.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ScheduleStatsLogDaoImpl implements ScheduleStatsLogDao {

    @Override
    public void save(ScheduleStatsLog scheduleStatsLog) {
        DBAgent.save(scheduleStatsLog);
    }

    @Override
    public ScheduleStatsLog get(Long id) {
        return DBAgent.get(ScheduleStatsLog.class, id);
    }

    @Override
    public ScheduleStatsLog getLastDesignByDesignId(Long designId) {
        // Only successful runs count; the newest startDate comes first, so the first row is the
        // latest run.
        String hql = "from " + ScheduleStatsLog.class.getName()
        + " where designId = :designId and success = 1 order by startDate desc ";
        
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("designId", designId);
        
        // A one-row first page fetches only the latest match; null is returned when the design has
        // no successful run.
        List datas = DBAgent.find(hql,params,new FlipInfo(1,1));
        if(CollectionUtils.isNotEmpty(datas)){
            return (ScheduleStatsLog)datas.get(0);
        }
        return null;
    }

    @Override
    public List<Map<String, Object>> findSchStatsList(Map<String, Object> params) {
        // A missing key falls back to the default; for example {"page":3} gives the third page of
        // 20 rows.
        int size = MapUtils.getInteger(params, "size", 20);
        int page = MapUtils.getInteger(params, "page", 1);
        FlipInfo flipInfo = new FlipInfo(page, size);

        StringBuilder hql = new StringBuilder();
        HashMap<String, Object> queryParam = new HashMap<String, Object>();
        // Each row becomes a map keyed by these aliases; schstatsStoreId here holds the log's own
        // id.
        hql.append(" select new map(sch.designId as designId,sch.id as schstatsStoreId,sch.title as title)").append(" from ")
           .append(ScheduleStatsLog.class.getName()).append(" sch ").append(" where sch.success = 1 ");
        buildCondition(params, hql, queryParam);
        hql.append(" order by sch.endDate desc ");
        return DBAgent.find(hql.toString(), queryParam, flipInfo);
    }

    @Override
    public List<SchStatsLogBO> find(Map<String, Object> params) {
        int size = MapUtils.getInteger(params, "size", 20);
        int page = MapUtils.getInteger(params, "page", 1);
        FlipInfo flipInfo = new FlipInfo(page, size);

        StringBuilder hql = new StringBuilder();
        HashMap<String, Object> queryParam = new HashMap<String, Object>();
        // The HQL constructor expression needs SchStatsLogBO to have a constructor taking id,
        // title, designId and endDate in this order.
        hql.append(" select new com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO(sch.id as id, sch.title as title,sch.designId as designId,sch.endDate as endDate) ")
           .append(" from ").append(ScheduleStatsLog.class.getName()).append(" sch ")
           .append(" where sch.success = 1 ");
        buildCondition(params, hql, queryParam);
        hql.append(" order by sch.endDate desc ");
        return DBAgent.find(hql.toString(), queryParam, flipInfo);
    }

    /**
     * A clause is added whenever its key is present; designId and schstatsStoreId go through
     * MapUtils.getLong, so a value it cannot convert binds as null.
     */
    private void buildCondition(Map<String, Object> params, StringBuilder hql, HashMap<String, Object> queryParam) {
        if (params.containsKey("designId")) {
            hql.append(" and sch.designId=:designId ");
            queryParam.put("designId", MapUtils.getLong(params, "designId"));
        }

        if (params.containsKey("title")) {
            hql.append(" and sch.title like :title ");
            queryParam.put("title", "%" + SQLWildcardUtil.escape(MapUtils.getString(params, "title")) + "%");
            // The escape clause must follow the LIKE it applies to, so it is appended after that
            // fragment.
            hql.append(SQLWildcardUtil.setEscapeCharacter());
        }

        if (params.containsKey("schstatsStoreId")) {
            hql.append(" and sch.schstatsStoreId = :schstatsStoreId ");
            queryParam.put("schstatsStoreId", MapUtils.getLong(params, "schstatsStoreId"));
        }

        // Both startDate and endDate limit sch.endDate, giving an inclusive range on when a run
        // finished.
        if (params.containsKey("startDate")) {
            hql.append(" and sch.endDate >= :startDate ");
            queryParam.put("startDate", params.get("startDate"));
        }

        if (params.containsKey("endDate")) {
            hql.append(" and sch.endDate <= :endDate ");
            queryParam.put("endDate", params.get("endDate"));
        }
        if (params.containsKey("domainIds")) {
            // Keeps only logs whose design has an auth record whose orgentId is in the given list.
            hql.append(" and sch.designId in(select auth.reportId from "+ReportAuthInfo.class.getName()+" auth where auth.orgentId in(:domainIds) ) ");
            queryParam.put("domainIds", params.get("domainIds"));
        }
    }

}
