/*
 * Builds a single header row of DataHead cells, one cell per kept key: a key is kept when it
 * equals "null" in any case, or the report config treats it as a shown data title or a report
 * head. Every cell spans one row and one column and sits on row 0.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 绩效管理相关报表取数及组织转换的的公用方法
 * （内嵌套的和抽取数据基模式的封装）
 */
public class PerformanceAndReportUtils {
    /**
     * 获取行列头（暂时只有一行）
     * 
     * @param reportCfg
     * @param keySet
     * @return
     */
    public static List<List<DataHead>> getDataHeadList(ReportCfg reportCfg,Set keySet){
	List<List<DataHead>> dataHeadList = new ArrayList<List<DataHead>>();
	List<DataHead> dataHeadInList = new ArrayList<DataHead>();
	int i=0;
	for (String key : (Set<String>)keySet) {
		if(!key.equalsIgnoreCase("null")
				&& !reportCfg.isInShowDataTitle(key) && !reportCfg.isReportHead(key) ) continue;
		DataHead dataHead = new DataHead();
		dataHead.setColSpan(1);
		dataHead.setRowSpan(1);
		dataHead.setyPosition(0);
		// Only kept keys advance i, so the kept cells get x positions 0, 1, 2 and so on with no
		// gaps, in the set's iteration order.
		dataHead.setxPosition(i++);
		dataHead.setTitle(key);
		dataHeadInList.add(dataHead);
	}
	dataHeadList.add(dataHeadInList);
	return dataHeadList ;
    }
}
