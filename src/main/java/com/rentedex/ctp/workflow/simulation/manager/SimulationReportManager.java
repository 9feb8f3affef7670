/*
 * Declares the operations on simulation reports: saving and reading them, paging the reports of
 * one simulation, soft deletion, choosing and marking the reference report, and turning reports
 * into view objects, either singly or keyed in maps. Every method may throw BusinessException.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.vo.ReportVO;

import java.util.List;
import java.util.Map;

public interface SimulationReportManager {
	
	void save(SimulationReport simulationReport) throws BusinessException;
	
	void update(SimulationReport simulationReport) throws BusinessException;
	
	
	SimulationReport getSimulationReport(Long id) throws BusinessException;
	
	public FlipInfo listReports(FlipInfo fi,Map<String,Object> params) throws BusinessException;
	
	/**
	 * Takes a comma-separated list of report ids, and the implementation always returns an empty
	 * string.
	 */
	public String deleteReports(String ids) throws BusinessException;
	public void deleteReport(Long id) throws BusinessException;
	
	public String changeRoportRefer(String id) throws BusinessException;

    public String markReport(String reportId, String type)
            throws BusinessException; 
	
	public Map<Long, SimulationReport>  findReportsByIds(List<Long> ids) throws BusinessException;
	
	public void deleteBySimulationId(Long simulationId) throws BusinessException;
	
	/**
	 * 查看某个模拟测试报告
	 * @param id    模拟测试报告ID
	 * @return      报告详情
	 * @throws BusinessException
	 */
	public ReportVO  getSimulationReportVO(Long id) throws BusinessException;
	
	/**
	 * 根据模拟测试配置ID获取最后一次模拟测试报告
	 * @param simulationId  模拟测试配置ID
	 * @return            模拟测试报告
	 * @throws BusinessException
	 */
	public ReportVO getLastReportVOBySimulationId(Long simulationId) throws BusinessException;
	
	/**
	 * The map is keyed by simulation id, whereas findReportsByIds keys its map by report id.
	 */
	public Map<Long, SimulationReport> getReferSimulationReports(List<Long> simulationIds) throws BusinessException;
	
	public ReportVO getReferReportVOBySimulationId(Long simulationId) throws BusinessException;
}
