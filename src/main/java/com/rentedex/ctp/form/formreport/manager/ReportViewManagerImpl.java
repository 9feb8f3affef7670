/*
 * Serves report views by passing list queries to ReportDefinitionDao and config loading to
 * DesignManager. Both are injected through setters and must be set before use. The tree view
 * reuses findReportList and wraps each result as a child of one fixed root node.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportViewManagerImpl implements ReportViewManager {

	private ReportDefinitionDao reportDefinitionDao;
	
	private DesignManager reportDesignManager;
	
	public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
		this.reportDefinitionDao = reportDefinitionDao;
	}
	
    public void setReportDesignManager(DesignManager reportDesignManager) {
		this.reportDesignManager = reportDesignManager;
	}
	
	@Override
	public List<ReportDefinition> findReportList(Map<String, Object> map) throws BusinessException{
		return reportDefinitionDao.findReportList(map);
	}

	@Override
	public ReportCfg getReportCfg(Long reportId) throws BusinessException{
		ReportDefinition definition = reportDefinitionDao.get(reportId);	
		// The definition is turned into config XML, and the design manager parses that XML back,
		// so the returned ReportCfg holds only what the XML conversion carries.
		return reportDesignManager.loadFromXML(definition.definitionToCfgXML());
	}

	@Override
	public List<ReportTreeBean> findReportListTree(Map<String, Object> params) throws BusinessException {
		List<ReportDefinition> lstDefinition = this.findReportList(params);
		List<ReportTreeBean> lstReport = new ArrayList<ReportTreeBean>();
		// The root node has id 1 and parent 0, and each definition becomes a child whose parent id
		// is 1. For example, three definitions give a four-element flat list with the root first.
		ReportTreeBean rootTree = new ReportTreeBean(1L, "多表统计", 0L);
		lstReport.add(rootTree);
		for (ReportDefinition childDefinition : lstDefinition) {
			ReportTreeBean childTree = new ReportTreeBean(childDefinition.getId(), childDefinition.getName(), 1L);
			lstReport.add(childTree);
		}
		return lstReport;
	}

}
