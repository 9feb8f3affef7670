/*
 * Turns a ReportCfg into a Report. bindData creates the Report with the config and its name as the
 * title, then runs header, body and chart binding in that order on the caller's DataSet and stores
 * the returned chart map on the report. Header binding is the only step with logic here: when any
 * column has a parent title, it builds a two-row header, merges adjacent equal parent titles into
 * wider cells and sets that header on the DataSet. The protected steps can be overridden, as
 * SimpleReportBindManagerImpl does for charts.
 */
package com.rentedex.ctp.report.bind.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据绑定管理
 */
public class ReportBindManagerImpl implements ReportBindManager {

	/**
	 * The header and body results are not assigned because each step works on the same DataSet
	 * instance passed in. The chart map is stored exactly as bindChart returns it, which here is
	 * null.
	 */
	@Override
	public Report bindData(ReportCfg reportCfg, Map paramsMap, DataSet dataSet)
			throws BusinessException {
		Report report = preHandler(reportCfg);
		//绑定表头
		bindTHead(reportCfg, paramsMap, dataSet);
		
		//绑定表身
		bindTbody(reportCfg, paramsMap, dataSet);
		
		Map<String,Chart> charts = bindChart(reportCfg, paramsMap, dataSet);
		
		report.setCharts(charts);
		return report;
	}
	
	/**
	 * 预处理
	 */
	protected Report preHandler(ReportCfg reportCfg) {
		// reportCfg must be non-null, since its name is read for the title.
		Report report = new Report();
		report.setReportCfg(reportCfg);
		report.setTitle(reportCfg.getName());
		return report;
	}
	
	/**
	 * 绑定表头
	 */
	protected DataSet bindTHead(ReportCfg reportCfg, Map paramsMap,
			DataSet dataSet) throws BusinessException {
	    
	    //判断标题是否有父类的标题
	    boolean hasParentTitle = false;
	    // Two scans decide whether a two-row header is needed, head columns first and then
	    // displayed data columns. One parentTitle that StringUtil.checkNull does not flag, in
	    // either list, is enough.
	    for(ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()){
	        if(!StringUtil.checkNull(columnCfg.getParentTitle())) {
                hasParentTitle = true;
                break;
            }
	    }
	    for(ColumnCfg columnCfg : reportCfg.filterShowDataList()){
	        if(!StringUtil.checkNull(columnCfg.getParentTitle())) {
	            hasParentTitle = true;
                break;
            }
        }
	    // Without parent titles, the DataSet's existing header list is left untouched.
	    if(hasParentTitle) {
	        List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
            List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
            List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
            
	        // Head columns come before data columns, so both rows list cells in that order. A
	        // column with a parent gets a parent cell in row one and its own title in row two. A
	        // column without one gets a single row-one cell with rowSpan 2 and adds nothing to row
	        // two.
	        for(ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()){
	            if(!StringUtil.checkNull(columnCfg.getParentTitle())) {
	                //父标题放第一行，标题放第二行
	                DataHead dataHeadNew = new DataHead();
	                dataHeadNew.setColSpan(1);
	                dataHeadNew.setRowSpan(1);
	                dataHeadNew.setTitle(columnCfg.getParentTitle());
	                dataHeadInOneList.add(dataHeadNew);
	                
	                dataHeadNew = new DataHead();
	                dataHeadNew.setColSpan(1);
	                dataHeadNew.setRowSpan(1);
	                dataHeadNew.setTitle(columnCfg.getTitle());
	                dataHeadInSecondList.add(dataHeadNew);
	            } else {
	                DataHead dataHeadNew = new DataHead();
	                dataHeadNew.setColSpan(1);
	                dataHeadNew.setRowSpan(2);
	                dataHeadNew.setTitle(columnCfg.getTitle());
	                dataHeadInOneList.add(dataHeadNew);
	                
	            }
	        }
	        for(ColumnCfg columnCfg : reportCfg.filterShowDataList()){
	            if(!StringUtil.checkNull(columnCfg.getParentTitle())) {
	                //父标题放第一行，标题放第二行
	                DataHead dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(1);
	                dataHeadNew.setTitle(columnCfg.getParentTitle());
	                dataHeadInOneList.add(dataHeadNew);
	                
	                dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(1);
	                dataHeadNew.setTitle(columnCfg.getTitle());
	                dataHeadInSecondList.add(dataHeadNew);
	            } else {
	                DataHead dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(2);
	                dataHeadNew.setTitle(columnCfg.getTitle());
	                dataHeadInOneList.add(dataHeadNew);
	            }
	        }
	        List<DataHead> dataHeadInOneListRemoved = new ArrayList<DataHead>();
	        DataHead preDataHead = null;
	        // Adjacent parent cells with equal titles merge: parents A, A, B become A with colSpan
	        // 2 and B with colSpan 1. preDataHead is cleared on a full-height cell, so equal
	        // parents separated by such a cell stay as separate cells.
	        for(DataHead dataHead : dataHeadInOneList){
	            // rowSpan 1 marks a parent cell, because only parent cells are created in row one
	            // with that span.
	            if(dataHead.getRowSpan() == 1){
	                if(preDataHead == null){
	                    preDataHead = dataHead;
	                    continue;
	                }
	                //与上一个父标题相同则去掉当前的，并增加上一个的colspan
	                if(dataHead.getTitle().equals(preDataHead.getTitle())){
	                    preDataHead.setColSpan(preDataHead.getColSpan() + 1);
	                    // Duplicates are collected and removed after the loop, because removing
	                    // from the list while iterating over it would throw
	                    // ConcurrentModificationException.
	                    dataHeadInOneListRemoved.add(dataHead);
	                    continue;
	                } else {
	                    preDataHead = dataHead;
	                }
	            } else {
	                preDataHead = null;
	            }
	        }
            //移除已合并的重复父标题
            dataHeadInOneList.removeAll(dataHeadInOneListRemoved);
            
            
            // Row one, holding the parent and full-height cells, goes first and row two second,
            // and the pair becomes the DataSet's header list.
            dataHeadListNew.add(dataHeadInOneList);
            dataHeadListNew.add(dataHeadInSecondList);
            dataSet.setDataHeadList(dataHeadListNew);
	    }
		return dataSet;
	}
	
	/**
	 * 绑定表体
	 */
	protected DataSet bindTbody(ReportCfg reportCfg, Map paramsMap,
			DataSet dataSet) throws BusinessException {
		return dataSet;
	}
	
	/**
	 * 绑定图表
	 */
	protected Map<String,Chart> bindChart(ReportCfg reportCfg, Map paramsMap,
			DataSet dataSet) throws BusinessException {
		return null;
	}

}
