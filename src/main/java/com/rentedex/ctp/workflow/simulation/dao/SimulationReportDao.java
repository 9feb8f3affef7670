/*
 * Declares persistence operations for SimulationReport records. It covers save, update, delete and
 * get by id, refer-report lookups for one Id or a list of simulation ids, and a report count per
 * simulation. It also covers a search driven by FlipInfo and a filter map, lookup by a list of
 * ids, and two ways of deleting by simulation: deleteBySimulationId and
 * deleteReportNotContainRefer.
 */
package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;

import java.util.List;
import java.util.Map;

public interface SimulationReportDao {

    void save(SimulationReport simulationReport) throws BusinessException;

    void delete(Long id) throws BusinessException;

    //删除推演报告 不包含参考版本
    void deleteReportNotContainRefer(Long simulationId) throws BusinessException;

    void update(SimulationReport simulationReport) throws BusinessException;

    SimulationReport getSimulationReport(Long id) throws BusinessException;

    SimulationReport getReferSimulationReport(Long Id);

    List<SimulationReport> getReferSimulationReports(List<Long> simulationIds);

    int getSimulationReportCount(Long simulationId);

    List<SimulationReport> findReports(FlipInfo flipInfo, Map<String, Object> map);

    void deleteBySimulationId(Long simulationId) throws BusinessException;

    List<SimulationReport> findReportsByIds(List<Long> ids) throws BusinessException;
}
