/*
 * Implements report management over two DAOs. Reports are read and written through
 * SimulationReportDao, and the owning simulation is read through SimulationDao to fill view
 * objects or to refresh its stored report count. Deletion is soft: it sets the delete flag and
 * drops the reference flag. A simulation's reference report is switched by clearing the old one
 * before flagging the new one. The AjaxAccess methods return an empty string or a view object to
 * the page.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.dao.SimulationDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationReportDao;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.vo.ReportVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class  SimulationReportManagerImpl implements SimulationReportManager {

	private static Log LOG = CtpLogFactory.getLog(SimulationReportManagerImpl.class);
	private SimulationReportDao simulationReportDao ;
	private SimulationDao simulationDao;
	public void setSimulationReportDao(SimulationReportDao simulationReportDao) {
		this.simulationReportDao = simulationReportDao;
	}
	
	public void setSimulationDao(SimulationDao simulationDao) {
		this.simulationDao = simulationDao;
	}



	@Override
	public void save(SimulationReport simulationReport) throws BusinessException {
		simulationReportDao.save(simulationReport);
	}

	@Override
	public void update(SimulationReport simulationReport) throws BusinessException {
		simulationReportDao.update(simulationReport);
	}

	@Override
	public SimulationReport getSimulationReport(Long id)
			throws BusinessException {
		return simulationReportDao.getSimulationReport(id);
	}

	@Override
	@AjaxAccess
	public FlipInfo listReports(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		// The id arrives as a string, and a blank or non-numeric value returns fi without setting
		// any data.
		String simulationId = (String)params.get("simulationId");
		// matches() needs the whole string to fit, which means an optional minus sign followed by
		// digits, so "42" and "-7" pass but "4a" fails.
		if(Strings.isNotBlank(simulationId) && simulationId.matches("^-?\\d+?")){
			// The caller's map is replaced here, so only simulationId reaches the DAO query and
			// any other filters are dropped.
			params = new HashMap<String,Object>();
			params.put("simulationId", Long.valueOf(simulationId));
			List<SimulationReport> reports = simulationReportDao.findReports(fi, params);
			// The DAO pages the query through fi, and that same FlipInfo then carries the
			// converted rows back.
			fi.setData(ReportVO.valueOf(reports));
		}
		return fi;
	}
	
	@AjaxAccess
	public String deleteReports(String ids) throws BusinessException{
		// Always returns an empty string, and failures for single ids are only logged.
		String ret = "";
		Long simulationId = null;
		if(Strings.isNotBlank(ids)){
			String[] idArray = ids.split(",");
			for (String id : idArray) {
				try {
					// Only the first id whose report exists sets simulationId, and the count is
					// refreshed only for that simulation.
					if(null == simulationId){
						SimulationReport report = simulationReportDao.getSimulationReport(Long.valueOf(id));
						if(null != report){
							simulationId = report.getSimulationId();
						}
					}
					// Long.valueOf throws on a non-numeric id; the catch logs it and goes on to
					// the next id.
					deleteReport(Long.valueOf(id));
				} catch (Exception e) {
					LOG.error("",e);
				}
				
			}
		}
		// The count is recounted from the DAO rather than decremented, so ids that failed or had
		// no report do not skew it.
		if(null != simulationId){
			Simulation simulation = simulationDao.getSimulation(simulationId);
			int reportCount = simulationReportDao.getSimulationReportCount(simulationId);
			simulation.setReportCount(reportCount);
			simulationDao.update(simulation);
		}
		return ret;
	}
	
	/**
	 * Soft delete keeps the row with the deleted flag set, and also clears refer so a deleted
	 * report is not left as the reference.
	 */
	public void deleteReport(Long id) throws BusinessException{
		if(id != null){
			SimulationReport report = simulationReportDao.getSimulationReport(id);
			if(report != null){
				report.setIsDelete(true);
				report.setRefer(false);
				simulationReportDao.update(report);
			}
		}
	}
	
	@AjaxAccess
	public String changeRoportRefer(String id) throws BusinessException {
		String ret = "";
		if(Strings.isNotBlank(id)){
			SimulationReport report = simulationReportDao.getSimulationReport(Long.valueOf(id));
			if(report != null){
				// When the report is about to become the reference, the simulation's current
				// reference report is unset first, so the simulation does not end up with two.
				if(!report.getRefer()){
					SimulationReport referReport = simulationReportDao.getReferSimulationReport(report.getSimulationId());
					if(referReport != null){
						referReport.setRefer(false);
						simulationReportDao.update(referReport);
					}
	                
				}
				// This is a toggle, so two calls on the same id turn the reference on and then off
				// again.
				boolean newRefer = !report.getRefer();
				report.setRefer(newRefer);
				// A new reference starts in the REPORT_SUNNY state with an empty result and empty
				// sign nodes, while turning it off leaves those fields as they were.
				if (newRefer) {
					report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_SUNNY
							.getKey());
					report.setResult("");
					report.setSignNodes("");
				}
				simulationReportDao.update(report);
			}
		}
		return ret;
	}
    
    @AjaxAccess
    public String markReport(String reportId, String type) throws BusinessException {
        String ret = "";
        if (reportId != null && type != null) {
            // Both arguments must be numeric strings, because parseLong and Integer.valueOf throw
            // NumberFormatException before any lookup happens.
            Long id = Long.parseLong(reportId);
            SimulationContstants.SimulationReportStandardEnum e = SimulationContstants.SimulationReportStandardEnum
                    .valueOf(Integer.valueOf(type).intValue());
            SimulationReport report = simulationReportDao.getSimulationReport(id);
            if (e != null && report != null) {
                // Any state other than REPORT_SUNNY clears the reference flag, so after this call
                // only a REPORT_SUNNY report can still be the reference.
                if (!e.equals(SimulationContstants.SimulationReportStandardEnum.REPORT_SUNNY)) {
                    report.setRefer(false);
                }
                report.setReferState(e.getKey());
                simulationReportDao.update(report);
            }
        }
        return ret;
    }

	@Override
	public Map<Long, SimulationReport> findReportsByIds(List<Long> ids)
			throws BusinessException {
		Map<Long,SimulationReport> reportMap = new HashMap<Long,SimulationReport>();
		// Null or empty input returns an empty map without calling the DAO.
		if(null == ids || ids.isEmpty()){
			return reportMap;
		}
		List<SimulationReport> reports = simulationReportDao.findReportsByIds(ids);
		for (SimulationReport report : reports) {
			reportMap.put(report.getId(), report);
		}
		return reportMap;
	}

	@Override
	public void deleteBySimulationId(Long simulationId) throws BusinessException {
		if(null != simulationId){
			simulationReportDao.deleteBySimulationId(simulationId);
		}
	}

	@Override
	public ReportVO getSimulationReportVO(Long id) throws BusinessException {
		SimulationReport report = simulationReportDao.getSimulationReport(id);
		Simulation simulation = null;
		// ReportVO.valueOf is still called when no report exists, and then it receives a null
		// simulation as well.
		if(null != report){
			simulation = simulationDao.getSimulation(report.getSimulationId());
		}
		return ReportVO.valueOf(report,simulation);
	}

	@AjaxAccess
	public ReportVO getLastReportVOBySimulationId(Long simulationId)
			throws BusinessException {
		SimulationReport report = null;
		Simulation simulation = null;
		 User user = AppContext.getCurrentUser();
		if(null != simulationId){
			FlipInfo flipInfo = new FlipInfo();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("simulationId",simulationId);
			// A new FlipInfo with no settings is passed, and the first row returned is treated as
			// the latest report.
			List<SimulationReport> reports = simulationReportDao.findReports(flipInfo, params);
			if(null != reports && reports.size() > 0){
				report = reports.get(0);
				if(null != report){
					simulation = simulationDao.getSimulation(report.getSimulationId());
				}
			}
		}
		ReportVO r = ReportVO.valueOf(report,simulation);
		// The edit-workflow button flag is set only when the report has invalid users and the
		// current user is not an administrator.
		boolean hasEditWfBtn = r.isHasInvalidUser();
		if (hasEditWfBtn) {
			if (!user.isAdmin()) {
				r.setHasEditWfBtn(hasEditWfBtn);
			}
		}
		return r;
	}

	@Override
	public Map<Long, SimulationReport> getReferSimulationReports(
			List<Long> simulationIds) throws BusinessException {
		Map<Long,SimulationReport> reportMap = new HashMap<Long,SimulationReport>();
		if(null == simulationIds || simulationIds.isEmpty()){
			return reportMap;
		}
		List<SimulationReport> reports = simulationReportDao.getReferSimulationReports(simulationIds);
		for (SimulationReport report : reports) {
			// If the DAO returns two reference reports for one simulation, the later one
			// overwrites the earlier one in the map.
			reportMap.put(report.getSimulationId(), report);
		}
		return reportMap;
	}

	@AjaxAccess
	public ReportVO getReferReportVOBySimulationId(Long simulationId)
			throws BusinessException {
		SimulationReport report = null;
		Simulation simulation = null;
		if(null != simulationId){
			// Works like getLastReportVOBySimulationId but reads the reference report and sets no
			// button flag.
			report = simulationReportDao.getReferSimulationReport(simulationId);
			if(null != report){
				simulation = simulationDao.getSimulation(report.getSimulationId());
			}
		}
		return ReportVO.valueOf(report, simulation);
	}

}
