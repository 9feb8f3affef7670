/*
 * Data access for simulation reports, built on BaseDao's save, get, update and delete plus its HQL
 * find, count and bulkUpdate helpers. Reports are grouped by simulationId, the ones flagged refer
 * serve as a simulation's reference report, and isDelete marks soft-deleted rows. findReports
 * pages a simulation's live reports newest first and fills the caller's FlipInfo with that page
 * and the total from getSimulationReportCount. The bulk deletes either clear every report of a
 * simulation or spare the reference one.
 */
package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulationReportDaoImpl extends BaseDao<SimulationReport> implements SimulationReportDao {

    @Override
    public void save(SimulationReport simulationReport) throws BusinessException {
        super.save(simulationReport);
    }

    @Override
    public void delete(Long id) throws BusinessException {
        // Removes one report by primary key, whatever its refer or isDelete value, unlike the
        // simulation-wide bulk deletes below.
        super.delete(id);
    }

    @Override
    public void update(SimulationReport simulationReport) throws BusinessException {
        super.update(simulationReport);
    }

    @Override
    public SimulationReport getSimulationReport(Long id) throws BusinessException {
        return super.get(id);
    }

    @Override
    public SimulationReport getReferSimulationReport(Long simulationId) {
        // Does not filter on isDelete, unlike getReferSimulationReports. If several rows are
        // flagged refer, the first returned is used.
        StringBuilder hql = new StringBuilder("from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ").append(" and refer=:refer ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        params.put("refer", Boolean.TRUE);
        // Every matching row is loaded and only index 0 is kept; with no order by in the query,
        // which flagged row comes first is not fixed.
        List<SimulationReport> reports = super.find(hql.toString(), params);
        SimulationReport report = null;
        if (Strings.isNotEmpty(reports)) {
            report = reports.get(0);
        }
        return report;
    }

    /**
     * 获取推演报告总数
     *
     * @param simulationId
     * @return
     */
    @Override
    public int getSimulationReportCount(Long simulationId) {
        // Counts only non-deleted reports, the same filter findReports applies, so the total
        // matches the paged data.
        StringBuilder hql = new StringBuilder("from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId=:simulationId").append(" and isDelete=:isDelete");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        params.put("isDelete", Boolean.FALSE);
        // Yields zero when the simulation has no live reports, for example when all of them are
        // soft-deleted.
        return super.count(hql.toString(), params);
    }

    @Override
    public List<SimulationReport> findReports(FlipInfo flipInfo, Map<String, Object> map) {
        StringBuilder hql = new StringBuilder("from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ").append(" and isDelete=:isDelete ")
                .append(" order by createTime desc ");
        Map<String, Object> params = new HashMap<String, Object>();
        // The same map value is later cast to Long for the count, so a value of another type fails
        // there with ClassCastException after the page query has run.
        params.put("simulationId", map.get("simulationId"));
        params.put("isDelete", Boolean.FALSE);
        // -1 for both bounds means no paging when flipInfo is null.
        int start = -1;
        int end = -1;
        if (flipInfo != null) {
            start = flipInfo.getStartAt();
            // The second bound is the page size, not an end index.
            end = flipInfo.getSize();
        }
        List<SimulationReport> datas = this.find(hql.toString(), start, end, params, new Object[0]);
        // 计算总数
        int count = getSimulationReportCount((Long) map.get("simulationId"));
        if (flipInfo != null) {
            flipInfo.setTotal(count);
            // A caller holding a FlipInfo can read both the page and the total from it, and the
            // same page list is also returned.
            flipInfo.setData(datas);
        }
        return datas;
    }

    @Override
    public void deleteBySimulationId(Long simulationId) throws BusinessException {
        // Deletes every report of the simulation, including the reference report and soft-deleted
        // ones.
        StringBuilder hql = new StringBuilder("delete from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        // Only report rows are removed, so the Simulation row's reportId and reportCount are left
        // as they were for the caller to update.
        super.bulkUpdate(hql.toString(), params);
    }

    @Override
    public List<SimulationReport> findReportsByIds(List<Long> ids) throws BusinessException {
        StringBuilder hql = new StringBuilder("from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" id in(:ids) ");
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole list binds to the in() parameter, and with no order by the rows need not
        // follow the order of ids.
        params.put("ids", ids);
        return find(hql.toString(), -1, -1, params, new ArrayList());
    }

    @Override
    public List<SimulationReport> getReferSimulationReports(List<Long> simulationIds) {
        // Returns only non-deleted reference reports. A simulation without one contributes no row.
        StringBuilder hql = new StringBuilder("from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId in(:simulationId) ").append(" and refer=:refer and isDelete=:isDelete");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationIds);
        params.put("refer", Boolean.TRUE);
        params.put("isDelete", Boolean.FALSE);
        // A simulation with several flagged live reports contributes each of them, in no set
        // order.
        return super.find(hql.toString(), params);
    }

    @Override
    public void deleteReportNotContainRefer(Long simulationId) throws BusinessException {
        // Keeps the reference report. A row whose refer is null never satisfies != in SQL, so such
        // rows are kept too.
        StringBuilder hql = new StringBuilder("delete from ").append(SimulationReport.class.getName()).append(" where ")
                .append(" simulationId=:simulationId and refer != :refer ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        // With TRUE bound, only rows whose refer is FALSE are removed, whatever their isDelete
        // value.
        params.put("refer", Boolean.TRUE);
        super.bulkUpdate(hql.toString(), params);
    }
}
