/*
 * Builds a single header row for report data. Each key of the set that is the literal "null" in
 * any case, a show-data title or a report head becomes a one-by-one cell at y 0. The x positions
 * are numbered 0, 1, 2... across kept keys only, in the set's iteration order.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PerformanceAndReportUtils {

    public static List<List<DataHead>> getDataHeadList(ReportCfg reportCfg, Set keySet) {
        List<List<DataHead>> dataHeadList = new ArrayList<>();// 标题行
        List<DataHead> dataHeadInList;
        dataHeadInList = new ArrayList<>();//标题列
        int i = 0;
        for (String key : (Set<String>)keySet) {
            if (!"null".equalsIgnoreCase(key) && !reportCfg.isInShowDataTitle(key) && !reportCfg.isReportHead(key)) {
                continue;
            }
            DataHead dataHead = new DataHead();
            dataHead.setColSpan(1);
            dataHead.setRowSpan(1);
            dataHead.setyPosition(0);
            dataHead.setxPosition(i++);
            dataHead.setTitle(key);
            dataHeadInList.add(dataHead);
        }
        dataHeadList.add(dataHeadInList);
        return dataHeadList;
    }
}
