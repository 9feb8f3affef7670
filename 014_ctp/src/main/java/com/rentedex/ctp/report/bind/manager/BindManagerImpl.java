/*
 * Turns a queried DataSet into the table and chart content of a Report. bindData chooses the order
 * of the two steps. Normally charts are built from the rows as queried, and then bindReportData
 * reshapes them. A cross report with one show column binds the table first, so chart column
 * indexes refer to the crossed layout. A first chart config of type "oldchart" takes the charts
 * the DataSet already holds. bindReportData runs fit4Cross, fit4DataCompute, then fit4Cross2 or
 * mergeTitle, changing the shared DataSet in place, so whichever step runs second sees what the
 * first left.
 */
package com.rentedex.ctp.report.bind.manager;

import com.rentedex.apps.performanceReport.enums.ReportsEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.manager.ChartManager;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.CrossColumnSort;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ReportHeadCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-call state; every method works on the Report and DataSet passed in, plus the two
 * injected managers.
 */
public class BindManagerImpl implements BindManager {

    private   Log log = LogFactory.getLog(BindManagerImpl.class);

    /**
     * Turns each filled-in Chart into the concrete chart list; one overload of createConcreteChart
     * takes the report id and is used only for the two plan return statistics reports.
     */
    private ChartManager anyChartManager;
    /**
     * Resolves form definitions by numeric id: bindChartData passes the first query table's name
     * and fit4Cross the master form table's name, each parsed with Long.valueOf.
     */
    private FormCacheManager formCacheManager;

    /**
     * 报表和图表转数据
     * @param report 报表对象
     * @param dataSet 数据集对象
     * @throws BusinessException
     */
    @Override
    public void bindData(final Report report, final DataSet dataSet) throws BusinessException {
        //先绑定图表数据，再绑定报表数据
        bindChartData(report, dataSet, null);
        // Runs after the charts, so they are built from the rows and heads as queried;
        // bindReportData replaces the DataSet's head, data and object lists. The null passed above
        // leaves chartName itself null, so every chart config is bound.
        bindReportData(report, dataSet);
    }

    /**
     * chartName limits which chart configs are bound by name, and a null array binds them all.
     * Only the first chart config's type is checked for "oldchart", and an empty chart config list
     * never takes that branch.
     */
    @Override
    public void bindData(Report report, DataSet dataSet, String... chartName) throws BusinessException {
        boolean isOldPerformance = false;
        if(report.getReportCfg().getChartCfgList().size() > 0) {
            if("oldchart".equals(report.getReportCfg().getChartCfgList().get(0).getType())) {
                isOldPerformance = true;
            }
        }
        // A cross report with a single show column is pivoted first, because bindChartData's cross
        // branch reads its column indexes from the first head row that fit4Cross and fit4Cross2
        // build.
        if(report.getReportCfg().getReportHeadCfg().isAcrossReport()
                && report.getReportCfg().getShowDataList().size() == 1) {
            bindReportData(report, dataSet);
            bindChartData(report, dataSet, chartName);
        }else if(isOldPerformance) {
            //执行老的转换报表图表数据
            report.setChartList(dataSet.getCharList());
            // Clearing the DataSet's list after handing it over leaves the charts reachable
            // through the report, not through the DataSet.
            dataSet.setCharList(null);
            bindReportData(report, dataSet);
        }else{
            bindChartData(report, dataSet, chartName);
            // Default order: charts first, on rows not yet pivoted, totalled or given merged
            // headers.
            bindReportData(report, dataSet);
        }

    }

    /**
     * Builds one Chart per matching config. Series names come from the head columns of each row,
     * and index names from the chart's columns in every head row. Each kept row adds one value
     * list and one drill-through URL list, and the result goes to anyChartManager. When chartName
     * is non-null, a config with a non-empty name must appear in it; a config with an empty name
     * is always bound.
     */
    @Override
    public void bindChartData(Report report, DataSet dataSet, String... chartName) throws BusinessException {
        // With no rows, every config gets an empty AnyChart carrying only its name, title and an
        // empty series list, whether or not its name is in chartName.
        if(CollectionUtils.isEmpty(dataSet.getDataList())) {
            List<Chart> chartList = new ArrayList<Chart>(report.getReportCfg().getChartCfgList().size());
            for(ChartCfg chartCfg : report.getReportCfg().getChartCfgList()){
                Chart chart = new AnyChart();
                chart.setName(chartCfg.getName());
                chart.setTitle(chartCfg.getTitle());
                chart.setSeriesNames(new ArrayList<String>());
                chartList.add(chart);
            }
            report.setChartList(chartList);
            return;
        }
        List<Chart> chartList = new ArrayList<Chart>();
        ReportCfg reportCfg = report.getReportCfg();
        ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
        boolean isPerformance = false;
        FormFieldBean fieldBean = null;
        FormBean formBean = null;
        //数据来源是业务
        if(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().size() != 0) {
            isPerformance = true;
            formBean = formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName()));
        }
        //字段名称  字段编码
        List<ColumnCfg> colList = new ArrayList<>();
        //全部字段
        colList.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
        colList.addAll(report.getReportCfg().getShowDataList());

        // Maps column title to code for head and show columns. With duplicate titles the later
        // entry wins, so a show column overrides a head column. Used below to find each value's
        // form field through the DataObject's title.
        Map<String,String> map = new HashMap<>();

        for(ColumnCfg col:colList){
            map.put(col.getTitle(), col.getCode());
        }

        //chartCfg是一个柱状图或折线图等的配置对象，chartCfgList是报表中所有图表 的集合
        for(ChartCfg chartCfg : reportCfg.getChartCfgList()){
            //单个或多个图的名字，for 循环中的判断就是判断当前chartCfg和要使用的图表是否是同一个
            boolean isMatchChartName = false;
            if(chartName != null && !StringUtil.checkNull(chartCfg.getName())) {
                //遍历图的名称是否与图表名称相同
                for(String chatNameSingle : chartName) {
                    if(chatNameSingle.equals(chartCfg.getName())) {
                        isMatchChartName = true;
                        break;
                    }
                }
            }else{
                isMatchChartName = true;
            }
            if(!isMatchChartName) continue;
            //创建一个Chart对象，所有的作用的值都将被赋给chart，后续会将该chart显示到报表中
            Chart chart = new Chart();
            chart.setName(chartCfg.getName());
            chart.setTitle(chartCfg.getTitle());
            List<String> seriesNames = new ArrayList<>();
            List<Integer> chartHeadIndexs = new ArrayList<>();
            // Index, in the DataSet's data list, of the row whose series label equals the exclude
            // property. Only the last matching row is kept, and that row is left out of the
            // series, values and drill-through lists.
            Integer exclude = null;
            //遍历图表中的表头属性，记录下包含的表头的下标
            for(ColumnCfg chartHead : chartCfg.getReportHeadList()){
                int chartHeadIndex = 0;
                for(ColumnCfg reportHead : reportHeadCfg.getHeadList()){
                    if(chartHead.getTitle().equals(reportHead.getTitle())) {
                        chartHeadIndexs.add(chartHeadIndex);
                        break;
                    }
                    chartHeadIndex++;
                }
            }
            // Declared outside the row loop, so the last non-empty exclude property found among
            // the chart's head columns stays in force for all later rows.
            String excludeProperty = null;
            int rowIndex = -1;
            for(List<String> datasIn : dataSet.getDataList()){
                rowIndex++;
                // Label built from the head values each followed by "/", e.g. values "East" and
                // "North" give "East/North/" before the trailing slash is cut.
                StringBuilder sb = new StringBuilder();
                int i = 0;
                // i walks the chart's head configs in step with the found indexes, to read their
                // exclude and dateFormat properties.
                for(int chartHeadIndex : chartHeadIndexs){
                    String excludeProperty_ = chartCfg.getReportHeadList().get(i).getProperties().getProperty("exclude");
                    if(!StringUtil.checkNull(excludeProperty_)) {
                        excludeProperty = excludeProperty_;
                    }
                    if(chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat") != null) {
                        String dateFormat = chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat");
                        try {
                            // Parses the cell as a 19-character standard date-time and reformats
                            // it with dateFormat; any exception falls back to the raw cell text.
                            sb.append(DateUtil.getDate(DateUtil.getByStandard19DateAndTime(datasIn.get(chartHeadIndex)), dateFormat) + "/");
                        } catch (Exception e) {
                            sb.append(datasIn.get(chartHeadIndex) + "/");
                        }
                    }else {
                        sb.append(datasIn.get(chartHeadIndex) + "/");
                    }
                    i++;
                }
                // Only the final slash is removed; with no chart head columns the label is the
                // empty string.
                String x = null;
                if(sb.toString().endsWith("/")) {
                    x = sb.substring(0, sb.lastIndexOf("/"));
                }else {
                    x = sb.toString();
                }
                // A label equal to the exclude property marks the row to leave out instead of
                // adding a series name.
                if(x.equals(excludeProperty)) {
                    exclude = rowIndex;
                }else {
                    // Labels are XML-escaped with StringEscapeUtils, like the index names and
                    // values below.
                    seriesNames.add(StringEscapeUtils.escapeXml(x));
                }
            }
            chart.setSeriesNames(seriesNames);
            List<String> indexNames = new ArrayList<>();
            // Positions in a data row of the columns this chart plots, shared by the value loop
            // and the drill-through loop.
            List<Integer> chartColumnIndexs = new ArrayList<>();
            //非交叉表或有多个显示列时，按标题查找列下标
            if(!reportCfg.getReportHeadCfg().isAcrossReport() || reportCfg.getShowDataList().size() != 1) {
                //循环chartCfg下所有的列表头
                for(ColumnCfg chartColumn : chartCfg.getReportColumnList()){
                    // Show columns follow the head columns in a row, so the index starts at the
                    // head count: with 2 head columns and show columns A, B, C, chart column B
                    // maps to 3.
                    int chartColumnIndex = reportCfg.getReportHeadCfg().getHeadList().size();
                    for(ColumnCfg reportColumn : reportCfg.getShowDataList()){
                        //找chartColumn在showDataList中的下标，放入chartColumnIndexs中
                        if(chartColumn.getTitle().equals(reportColumn.getTitle())) {
                            chartColumnIndexs.add(chartColumnIndex);
                            break;
                        }
                        chartColumnIndex++;
                    }
                }
            }else {
                //交叉表只有一个显示列时，取交叉后的各列下标
                if(reportCfg.getShowDataList().get(0).getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())) {
                    // With one head column, fit4Cross2 has put a head at position 0 of the first
                    // head row, so columns from 1 on are taken. Otherwise the leading non-cross
                    // columns are skipped.
                    if(reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
                        for(int i = 1; i < dataSet.getDataHeadList().get(0).size(); i++) {
                            chartColumnIndexs.add(i);
                        }
                    }else {
                        for(int i = reportCfg.getReportHeadCfg().getNoCrossColumns().size(); i < dataSet.getDataHeadList().get(0).size(); i++) {
                            chartColumnIndexs.add(i);
                        }
                    }
                }
            }
            // Titles are collected from every head row, so with two head rows the index names list
            // the chosen positions of the first row followed by those of the second.
            for(List<DataHead> dataHeads : dataSet.getDataHeadList()){
                for(int chartColumnIndex : chartColumnIndexs){
                    indexNames.add(StringEscapeUtils.escapeXml(dataHeads.get(chartColumnIndex).getTitle()));
                }
            }
            List<List<DataObject>> dataObjList = new ArrayList<>();
            //新增行不添加到图表数据中
            for(List<DataObject> objList:dataSet.getDataObjectList()){
                // fit4DataCompute gives its total and group rows this type; in the order where the
                // table is bound first they are present here and are skipped.
                if(!"add".equals(objList.get(0).getType())){
                    dataObjList.add(objList);
                }
            }
            //创建图表中的每组表值
            for(int j=0;j<dataSet.getDataList().size();j++){
                // The data list and the filtered object list are both read with index j, so row j
                // of one is taken as row j of the other.
                if(exclude != null && exclude == j) continue;
                //获取当前行的数据
                List<String> reportDatas = dataSet.getDataList().get(j);
                List<String> chartDatas = new ArrayList<>();
                for(int i=0;i<chartColumnIndexs.size();i++){
                    //跳过被排除的行
                    if(exclude == null || exclude != j) {
                        // For form-backed reports the field is looked up by the code mapped from
                        // the object's title; otherwise fieldBean stays null and the object value
                        // is used.
                        if(isPerformance) {
                            fieldBean = formBean.getFieldBeanByName(map.get(dataObjList.get(j).get(chartColumnIndexs.get(i)).getTitle()));
                        }
                        String str = dataObjList.get(j).get(chartColumnIndexs.get(i)).getValue();
                        // Empty or null values, and values with no form field, are passed on as
                        // the object's value.
                        if ("".equals(str) || str == null || fieldBean == null) {
                            chartDatas.add(StringEscapeUtils.escapeXml(str));
                        } else {
                            //日期类型的图表数据处理
                            if ("dd".equals(fieldBean.getFormatType()) || "wdd".equals(fieldBean.getFormatType()) || "dd-hh-mm".equals(fieldBean.getFormatType()) || "work-dd-hh-mm".equals(fieldBean.getFormatType())) {
                                chartDatas.add(StringEscapeUtils.escapeXml(str));
                            } else {
                                chartDatas.add(StringEscapeUtils.escapeXml(reportDatas.get(chartColumnIndexs.get(i))));
                            }
                        }
                    }
                }
                //每次添加一行
                chart.getDataList().add(chartDatas);
            }
            //创建穿透
            for(int j=0;j<dataObjList.size();j++){
                List<DataObject> reportDataObjects = dataObjList.get(j);
                if(exclude != null && exclude == j) continue;
                List<String> chartDataIds = new ArrayList<>();
                for(int i=0;i<chartColumnIndexs.size();i++){
                    if(exclude == null || exclude != j) {
                        //取得穿透地址
                        String dataId = reportDataObjects.get(chartColumnIndexs.get(i)).getDataPenetrate().getUrlWithConditionsStr();
                        chartDataIds.add(dataId);
                    }
                }
                chart.getDataIdList().add(chartDataIds);
            }
            chart.setIndexNames(indexNames);
            //绩效报表的图表处理方式比较特别
            String reportId = report.getReportCfg().getIdStr();
            // These two report ids, compared as strings against the config id, use the overload
            // that also takes the report id, and continue skips the general call below.
            if(String.valueOf(ReportsEnum.PlanReturnStatistics.getKey()).equals(reportId) || String.valueOf(ReportsEnum.PlanReturnStatisticsGroup.getKey()).equals(reportId)) {
                chartList.addAll(anyChartManager.createConcreteChart(chart, chartCfg, reportId, dataSet));
                continue;
            }

            chartList.addAll(anyChartManager.createConcreteChart(chart, chartCfg, dataSet));
        }
        //报表没有主表时，清除图表的数据标签和提示
        if(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() == null) {
            for(Chart chart : chartList) {
                if(chart instanceof AnyChart) {
                    AnyChart anyChart = (AnyChart)chart;
                    anyChart.setDataLabelList(null);
                    anyChart.setDataToolTipList(null);
                }
            }
        }
        report.setChartList(chartList);
    }

    @Override
    public void bindChartData(final Report report, final DataSet dataSet) throws BusinessException {

    }

    /**
     * 绑定报表数据
     *
     * @param report
     * @param dataSet
     * @throws BusinessException
     */
    @Override
    public void bindReportData(final Report report, final DataSet dataSet) throws BusinessException {
        ReportCfg reportCfg = report.getReportCfg();
        //存放数据的行、列、交叉列移动等位置
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {    //交叉表才会触发
            // Pivot first: totals and header layout below work on the crossed rows, whose first
            // row supplies the column titles that fit4DataCompute matches.
            fit4Cross(dataSet, reportCfg);
        }
        //数据合并运算
        if (!reportCfg.getSumDataList().isEmpty()) {
            // Runs only with at least one summary config. Totals are appended to the DataObject
            // rows only, so the string data list keeps its length.
            fit4DataCompute(dataSet, reportCfg);
        }
        //显示表头层次 数据合并相同的行，出现多级表头
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {
            // fit4Cross2 acts only with one show column, where it flattens the two head rows
            // fit4Cross built.
            fit4Cross2(dataSet, reportCfg);
        } else {
            //合并表头
             mergeTitle(dataSet, reportCfg);
        }
        // The same DataSet instance, now changed in place, is set on the report.
        report.setDataSet(dataSet);
    }

    /**
     * 交叉表：真正对数据顺序进行移动的方法，向dataSet中添加数据
     *
     * @param dataSet
     * @param reportCfg
     */
    @SuppressWarnings("rawtypes")
	private void fit4Cross(final DataSet dataSet, final ReportCfg reportCfg) {
        // Output head rows: the first holds the fixed columns, spanning two rows, and one head per
        // distinct cross value spanning all show columns. The second repeats the show column
        // titles under each cross value.
        List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
        List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
        List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
        List<List<String>> dataListNew = new ArrayList<List<String>>();
        List<List<DataObject>> dataObjectListNew = new ArrayList<List<DataObject>>();

        //表头的总列数，用于补齐数据行时设置数据行的长度
        int totalHeadColSpan = 0;
        //保存交叉列的索引
        int crssColumnIndex = reportCfg.getReportHeadCfg().getCrossColumnCfgIndex();
        //给非交叉部表头(即固定列)赋值，固定列在表头第一行中跨两行
        for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getNoCrossColumns()) {
            DataHead dataHeadNew = new DataHead();
            dataHeadNew.setColSpan(1);
            dataHeadNew.setRowSpan(2);
            dataHeadNew.setTitle(columnCfg.getTitle());
            dataHeadInOneList.add(dataHeadNew);
        }
        //当前处理的原数据行下标
        int datasIndex = 0;
        //增加数据排序功能
        FormBean form = null;
        // The master form is needed only to tell whether the cross sort column is an enum-type
        // field.
        if (reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() != null) {
            form = formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName()));
        }
        FormFieldBean fieldBean = null;
        List<ColumnCfg> sortList = reportCfg.getSortList();
        boolean isEnum = false;
        String sortType = null;
        // Only sort columns whose dataSortType is the cross-data key count. With several, the last
        // one's order_by wins, and isEnum, once set, stays true.
        for (ColumnCfg columnCfg : sortList) {
            if (form != null) {
                fieldBean = form.getFieldBeanByName(columnCfg.getCode());
            }
            try {
                //先判断是不是交叉项排序
                if (DataTypeEnums.crossData.getKey().equals(columnCfg.getProperties().getProperty("dataSortType"))) {
                    sortType = columnCfg.getProperties().getProperty("order_by");
                    if (null != fieldBean && (fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey())
                            || fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
                            || fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey()))) {
                        isEnum = true;
                    }
                }
            } catch (BusinessException e) {
                log.error("判断交叉项排序类型出错...");
            }
        }
        List<String> crossList = new ArrayList<String>();
        // Enum path: each cross cell is taken as an enum item id, and cross values are ordered by
        // CrossColumnSort's own comparison.
        if (isEnum) {
            // Collected in a HashSet, so entries that CrossColumnSort counts as equal are kept
            // once.
            Set<CrossColumnSort> crossColumnList = new HashSet<CrossColumnSort>();
            EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
            List<String> unsortedCross = new ArrayList<String>();
            int rowIdx = 0;
            for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
                CtpEnumItem ceb = null;
                CrossColumnSort crossColumnSort = new CrossColumnSort();
                try {
                    // The cross cell value is read as an enum item id. If the lookup or the parse
                    // fails, the error is logged and the raw cell value is kept, to be added after
                    // the sorted values.
                    ceb = enumManagerNew.getCtpEnumItem(Long.valueOf(dataObjs.get(crssColumnIndex).getValue()));
                    crossColumnSort.setEnumValue(ceb.getEnumvalue());
                    crossColumnSort.setSortNumber(ceb.getSortnumber());
                    crossColumnSort.setName(ceb.getShowvalue());
                    crossColumnSort.setId(ceb.getId());
                    crossColumnSort.setSortType(sortType);
                    crossColumnList.add(crossColumnSort);
                } catch (Exception e) {
                    log.error("交叉项枚举排序出错...");
                    // The raw text is read from the string row at the same index as the object
                    // row, so both lists must be in the same order.
                    String rawCross = dataSet.getDataList().get(rowIdx).get(crssColumnIndex);
                    if (!unsortedCross.contains(rawCross)) {
                        unsortedCross.add(rawCross);
                    }
                }
                rowIdx++;
            }
            List<CrossColumnSort> sortListArr = new ArrayList<CrossColumnSort>(crossColumnList);
            Collections.sort(sortListArr);
            // The loop bound is the set size, which equals the sorted copy's size; each sorted
            // entry contributes its show value as a head title.
            for (int i = 0; i < crossColumnList.size(); i++) {
                crossList.add(sortListArr.get(i).getName());
            }
            // Values that could not be resolved come after all sorted names, in first-seen order,
            // skipping any already listed.
            for (String rawCross : unsortedCross) {
                if (!crossList.contains(rawCross)) {
                    crossList.add(rawCross);
                }
            }
        } else {
            //将所有交叉列的数据放进一个数组中，以进行排序
            for (List<String> datas : dataSet.getDataList()) {
                // Distinct cross values in first-seen order, e.g. rows b, a, c, a give [b, a, c].
                String crossColumnData = datas.get(crssColumnIndex);
                if (!crossList.contains(crossColumnData)) {
                    crossList.add(crossColumnData);
                }
            }
            // Sorting needs a non-empty order_by from a cross sort column. With one, [b, a, c]
            // becomes [a, b, c], or [c, b, a] for "desc". String order is lexical, so "10" sorts
            // before "9".
            if (!StringUtil.checkNull(sortType)) {
                //只适用于普通排序的排序算法（文本、整形等这种直接比大小的）
                //按大小排序
                Collections.sort(crossList);
                if ("desc".equals(sortType)) {
                    //按照逆序排序
                    Collections.reverse(crossList);
                }
            }
        }

        //按交叉列的值生成两行表头
        for (String crossColumnData : crossList) {
            //给交叉部分的表头赋值，即表头中某个列值作为另一表头中的一行Title表头
            DataHead dataHeadNew = new DataHead();
            // Each cross value spans as many columns as there are show columns.
            dataHeadNew.setColSpan(reportCfg.getShowDataList().size());
            dataHeadNew.setRowSpan(1);
            dataHeadNew.setTitle(crossColumnData);
            dataHeadInOneList.add(dataHeadNew);
            //给交叉部分的第二行表头赋值
            for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
                DataHead dataHeadSecondNew = new DataHead();
                dataHeadSecondNew.setColSpan(1);
                dataHeadSecondNew.setRowSpan(1);
                dataHeadSecondNew.setTitle(columnCfg.getTitle());
                dataHeadInSecondList.add(dataHeadSecondNew);
            }
        }

        //获取整个多表头结构的总列数
        for (DataHead dataHead : dataHeadInOneList) {
            // Total width = fixed columns + cross values × show columns, e.g. 2 + 3 × 2 = 8.
            totalHeadColSpan += dataHead.getColSpan();
        }

        //接着给交叉表结构的表对应的数据进行添加(即TBODY内的数据，TR中的TD)
        for (List<String> datas : dataSet.getDataList()) {
            //交叉数据所对应的表头的第一行的位置
            int crossColumnDataIndex = 0;
            //取得原dataList中的交叉表头数据
            String crossColumnData = datas.get(crssColumnIndex);
            //遍历原数据表头的第一行
            for (DataHead dataHead : dataHeadInOneList) {
                //如果交叉表头数据与原数据中的交叉表头数据相同
                if (dataHead.getTitle().equals(crossColumnData)) {
                    //退出循环
                    break;
                } else {
                    //累加跨列数
                    crossColumnDataIndex += dataHead.getColSpan();
                }
            }
            //定义非交叉表头的索引值，用来设置数据值(即非跨列行数据)
            List<Integer> noCrossOldIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(true);
            List<Integer> noCrossNewIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(false);
            //新数据中的交叉表头数据的下标
            int datasNewIndex = 0;
            //这里是先要判断dataListNew中是否有相同的数据，如果有就要找到那一个数据所对应的下标
            //判断是否有相同的数据
            boolean containsNoCrossData = false;
            // Looks for an earlier output row with the same fixed-column values; matching rows are
            // merged into it even when they are not adjacent in the source.
            for (List<String> datasNew : dataListNew) {
                //如果有相同数据
                boolean containsNoCrossDataSingle = true;
                for (int i = 0; i < noCrossOldIndexs.size(); i++) {
                    if (!datas.get(noCrossOldIndexs.get(i)).equals(datasNew.get(noCrossNewIndexs.get(i)))) {
                        containsNoCrossDataSingle = false;
                        break;
                    }
                }
                //判断是否拥有相同的非交叉表头数据
                if (containsNoCrossDataSingle) {
                    //找到了所要的数据所对应的下标
                    containsNoCrossData = true;
                    break;
                }
                // After the loop this is the matching row's index, or dataListNew's size when
                // nothing matched.
                datasNewIndex++;
            }
            //如果有
            if (containsNoCrossData) {
                //取得数据列
                List<String> datasNew = dataListNew.get(datasNewIndex);
                //被赋值的dataObject数据列
                List<DataObject> dataObjectsNew = dataObjectListNew.get(datasNewIndex);
                //遍历所有的交叉显示列数据
                for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas.size(); showDataIndex++) {
                    //添加列数据
                    datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
                    //添加列对象数据
                    dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
                    //累加当前crossColumnDataIndex值
                    crossColumnDataIndex++;
                }
                //如果没有
            } else {
                //新建List<String>，用来存放数据
                List<String> datasNew = new ArrayList<String>();
                //被赋值的dataObject数据列
                List<DataObject> dataObjectsNew = new ArrayList<DataObject>();
                //遍历原数据中固定显示的列数据
                for (int noCrossOldIndex : noCrossOldIndexs) {
                    //添加列数据
                    datasNew.add(datas.get(noCrossOldIndex).toString());
                    //添加列对象数据
                    dataObjectsNew.add(dataSet.getDataObjectList().get(datasIndex).get(noCrossOldIndex));
                }
                //用于填补当前行中多个交叉列数据值
                //遍历所有的交叉显示列数据
                for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas.size(); showDataIndex++) {
                    //为了适应多个交叉项而做的,即原先的交叉项没有而现在的交叉项有，要进行补列操作
                    for(int i = datasNew.size(); i < totalHeadColSpan; i++ ){
                        // Padding runs only while the new row is shorter than the full width, so
                        // only on the first show column. It fills every cross slot with "" and a
                        // placeholder object, so set() below can write any slot.
                        datasNew.add(i, "");
                        //重新设置dataOjbect
                        DataObject dataObject = new DataObject();
                        // Maps output column i to the second head row, which covers only the cross
                        // columns and ends at the last column: with width 8 and 6 second-row
                        // heads, i = 2 gives 6 − (8 − 2) = 0.
                        String title = dataHeadInSecondList.get(dataHeadInSecondList.size() - (totalHeadColSpan - i)).getTitle();
                        dataObject.setTitle(title);
                        String format = "";
                        // The format comes from the first source row's object with this title. If
                        // several match, the last one wins, and no match leaves the format empty.
                        for(DataObject dataObj : dataSet.getDataObjectList().get(0)) {
                            if(dataObj.getTitle().equals(title)) {
                                format = dataObj.getFormat();
                            }
                        }
                        dataObject.setFormat(format);
                        dataObjectsNew.add(i, dataObject);
                    }
                    //添加列数据
                    datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
                    //添加列对象数据
                    dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
                    //累加当前crossColumnDataIndex值
                    crossColumnDataIndex++;
                }
                //添加被改变跨列后的新数据
                dataListNew.add(datasNew);
                //按原直接添加对象数据
                dataObjectListNew.add(dataObjectsNew);
            }
            // Counts source rows so that the object row matching datas is read from the DataSet's
            // object list.
            datasIndex++;
        }
        //添加两行表头
        dataHeadListNew.add(dataHeadInOneList);
        dataHeadListNew.add(dataHeadInSecondList);

        // All three lists are replaced together, so rows, objects and heads now share the pivoted
        // layout.
        dataSet.setDataHeadList(dataHeadListNew);
        dataSet.setDataList(dataListNew);
        dataSet.setDataObjectList(dataObjectListNew);
    }

    /**
     * 数据计算
     *
     * @param dataSet
     * @param reportCfg
     * @return
     */
    private DataSet fit4DataCompute(final DataSet dataSet, final ReportCfg reportCfg) {
        if (dataSet == null) return null;
        //统计赋值
        for (SumDataCfg sumDataCfg : reportCfg.getSumDataList()) {
            //行数据计算
            if (!SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType()) && !"".equals(sumDataCfg.getSumType())) {
                // Only configs whose sum type is the row type or the empty string are computed;
                // any other type, including null, is skipped.
                continue;
            }
            List<ColumnCfg> ccList = reportCfg.getReportHeadCfg().getHeadList();
            //对于分组表头的设置
            String tableCode = sumDataCfg.getTableCode();
            String code = sumDataCfg.getCode();
            ColumnCfg groupColumn = null;
            // The group column is the head column matching both table code and code; if either is
            // empty there is no grouping.
            if (!StringUtil.checkNull(tableCode) && !StringUtil.checkNull(code)) {
                for (int i = 0; i < ccList.size(); i++) {
                    ColumnCfg cc = ccList.get(i);
                    if (cc.getTableCode().equals(tableCode) && cc.getCode().equals(code)) {
                        groupColumn = cc;
                        break;
                    }
                }
            }
            //分组字段下标位置,用于与数据合计进行比较
            int groupIndex = -1;
            List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
            // An empty or missing object list returns null at once, so later configs are not
            // processed.
            if (dataSetList == null || dataSetList.size() == 0) return null;
            List<DataObject> firstRow = dataSetList.get(0);
            // Positions come from the first object row's titles, so for a cross report they refer
            // to the layout after fit4Cross.
            for (int in = 0; in < firstRow.size(); in++) {
                DataObject columnObj = firstRow.get(in);
                if (groupColumn != null && columnObj.getTitle().equals(groupColumn.getTitle())) {
                    groupIndex = in;
                    break;
                }
            }
            //运算字段下标位置,用于与数据合计进行比较
            List<Integer> columnNum = new ArrayList<Integer>();
            List<ColumnCfg> reportColumnList = sumDataCfg.getReportColumnList();
            // Every position whose title matches a config column is added, so a title appearing
            // twice contributes both positions.
            for (int k = 0; k < reportColumnList.size(); k++) {
                ColumnCfg column = reportColumnList.get(k);
                for (int j = 0; j < firstRow.size(); j++) {
                    if (column.getTitle().equals(firstRow.get(j).getTitle())) {
                        columnNum.add(j);
                    }
                }
            }
            // Each config works on the rows the previous one left, including any rows it appended.
            fit4DataCompute(dataSet, sumDataCfg, groupIndex, columnNum);
        }
        return dataSet;
    }

    /**
     * 设定求合值的函数
     *
     * @param dataSet
     * @param sumDataCfg
     * @param groupIndex
     * @param columnNum
     * @return
     */
    @SuppressWarnings("unchecked")
	private DataSet fit4DataCompute(final DataSet dataSet, final SumDataCfg sumDataCfg, final int groupIndex, final List<Integer> columnNum) {
        if (dataSet == null) return null;
        List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
        //新数据集合 写入分组合计
        List<List<DataObject>> newDataSetList = new ArrayList<List<DataObject>>();
        //以分组方式进行汇总统计时需要的记录总计行的集合
        List<Integer> rowNum = new ArrayList<Integer>();
        //用于分组方式时记录分组字段值
        String display = "";
        //记录汇总最后一行的集合
        List<DataObject> sumLastObjectList = new ArrayList<DataObject>();
        //用于最后求和时遍历需要统计的列
        List<ColumnCfg> allColumnList = sumDataCfg.getReportColumnList();
        // One pass over the rows. In group mode it copies rows into a new list, adding a subtotal
        // placeholder after each run of equal group values. In every mode it folds each row into
        // the single total row sumLastObjectList.
        for (int i = 0; i < dataSetList.size(); i++) {
            List<DataObject> rowObjectList = dataSetList.get(i);
            List<DataObject> sumObjectList = new ArrayList<DataObject>();
            //根据原数据集一行来设置总计行
            for (int j = 0; j < rowObjectList.size(); j++) {
                // Placeholder width follows each row, while the total row takes the width of the
                // first row.
                sumObjectList.add(new DataObject("", "add"));
                //第一次循环，赋值汇总统计行
                if (i == 0) {
                    sumLastObjectList.add(new DataObject("", "add"));

                }
            }
            //分组方式时新增分组行并赋主体数据
            if (groupIndex != -1) {
                newDataSetList.add(rowObjectList);
                //取得当前行的分组值
                display = rowObjectList.get(groupIndex).getDisplay();
                //取得下一行的分组值
                String nextDisplay = "";
                // The last row compares against "", and the size check below also closes the final
                // group.
                if (i < dataSetList.size() - 1) {
                    nextDisplay = dataSetList.get(i + 1).get(groupIndex).getDisplay();
                }
                //当前分组与下一行不同时，开始设置分组合计值
                if (!display.equals(nextDisplay) || dataSetList.size() == i + 1) {
                    // The group cell holds the group value for now; real subtotal values are
                    // filled in after the loop.
                    sumObjectList.set(groupIndex, new DataObject(display));
                    //添加分组合计行
                    newDataSetList.add(sumObjectList);
                    // Stores the 1-based position of the subtotal row in the new list: rows A, A,
                    // B give positions 3 and 5. Groups are runs of equal adjacent values, so A, B,
                    // A yields three subtotal rows.
                    rowNum.add(new Integer(newDataSetList.size()));
                }
            }
            //取得当前合计行的名称
            String lastName = ResourceUtil.getString("report.reportDesign.total");
            if (!CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                lastName += " " + this.getComputeTitle(sumDataCfg.getCalcType());
            }
            // Rewritten on every row. Position 0 of the total row carries the label unless a
            // computed column at position 0 overwrites it below.
            sumLastObjectList.set(0, new DataObject(lastName, "add"));
            for (int ii = 0; ii < rowObjectList.size(); ii++) {
                //求和原行数据
                DataObject obj = rowObjectList.get(ii);
                // Each cell uses its own format, or "##0" when it has none; this formatter keeps
                // DecimalFormat's default rounding.
                DecimalFormat df = new DecimalFormat((StringUtil.checkNull(obj.getFormat())) ? "##0" : obj.getFormat());
                //遍历总计行所有列数据进行合计
                for (ColumnCfg cc : allColumnList) {
                    DataObject sumObject = new DataObject("", "add");
                    sumObject.setFormat(obj.getFormat());
                    sumObject.setTitle(cc.getTitle());
                    //合计列和求和列相同才进行运算
                    if (!cc.getTitle().equals(obj.getTitle())) {
                        continue;
                    }
                    //合计行小数（已使用之前的值初始化）
                    BigDecimal originalDecimal = ReportUtils.getDecimalByDefaultZero(sumLastObjectList.get(ii).getValue());
                    // Sum and avg both accumulate here, and avg is divided after the loop. E.g.
                    // with format "0.00", cells 1.5, 2 and 3 give value 6.5 and display 6.50.
                    if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType()) || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                        //求和行的小数
                        BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        //对应列合计行的值相加
                        originalDecimal = originalDecimal.add(addDecimal);
                    } else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                        //复置数据结果格式
                        sumObject.setFormat("##0");
                        //返回汇总行数
                        originalDecimal = new BigDecimal(dataSetList.size());
                    } else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                        //求最大值
                        if (i == 0) {
                            // Max and min start from the first row's value, then keep the larger
                            // or smaller one; BigDecimal.compareTo returns -1, 0 or 1.
                            originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        }
                        BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        //找大
                        if (originalDecimal.compareTo(objDecimal) == -1) {
                            originalDecimal = objDecimal;
                        }
                    } else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                        //求最小值
                        if (i == 0) {
                            originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        }
                        BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        //找小
                        if (originalDecimal.compareTo(objDecimal) == 1) {
                            originalDecimal = objDecimal;
                        }
                    }
                    // Count uses the number of rows in the list, including any rows earlier
                    // configs appended, and shows it unformatted.
                    if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                        sumObject.setValue(originalDecimal.toString());
                        sumObject.setDisplay(originalDecimal.toString());
                    } else {
                        // Columns with a code get the formatted display; columns without one show
                        // the plain number.
                        if (!StringUtil.checkNull(cc.getCode())) {
                            sumObject.setValue(originalDecimal.toString());
                            sumObject.setDisplay(df.format(originalDecimal));
                        } else {
                            sumObject.setValue(originalDecimal.toString());
                            sumObject.setDisplay(originalDecimal.toString());
                        }
                    }
                    sumLastObjectList.set(ii, sumObject);
                    break;
                }
            }
        }
        //平均值需要结束循环后重新计算平均值
        if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
            // Average: accumulated sums are divided by the row count. A division that is exact in
            // double arithmetic yields a BigDecimal of the quotient, e.g. 9 over 3 gives 3.
            // Otherwise the result has two decimals, rounded HALF_UP, e.g. 10 over 4 gives 2.50. A
            // sum whose text is exactly "0" stays "0".
            for (int ii = 0; ii < sumLastObjectList.size(); ii++) {
                DataObject obj = sumLastObjectList.get(ii);
                DecimalFormat df = new DecimalFormat((StringUtil.checkNull(obj.getFormat())) ? "##0" : obj.getFormat());
                // HALF_UP here, unlike the per-row formatter above.
                df.setRoundingMode(RoundingMode.HALF_UP);

                for (ColumnCfg cc : allColumnList) {
                    //合计列和求和列相同才进行运算
                    if (!cc.getTitle().equals(obj.getTitle())) {
                        continue;
                    }
                    DataObject sumObject = new DataObject("", "add");
                    sumObject.setFormat(obj.getFormat());
                    BigDecimal valueDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                    if (!"0".equals(valueDecimal.toString())) {
	                    BigDecimal avg = null;
	                    BigDecimal sizeDecimal = new BigDecimal(dataSetList.size());
	                    
	                    if(valueDecimal.doubleValue() % sizeDecimal.doubleValue() == 0 ){
	                    	avg = new BigDecimal(valueDecimal.doubleValue() / sizeDecimal.doubleValue()) ;
	                    }else {
		                    avg = valueDecimal.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP); //保留两位小数
	                    } 
	                    sumObject.setValue(avg.toString());
	                    sumObject.setDisplay(df.format(avg));
                    } else {
                    	sumObject.setValue("0");
                        sumObject.setDisplay(df.format(valueDecimal));
                    }
                    sumLastObjectList.set(ii, sumObject);
                    break;
                }
            }
        }
        // Group mode: for every computed column, each recorded subtotal row gets its group's value
        // over all original rows, and its group cell is relabeled.
        if (groupIndex != -1) {
            //对新数据集中的分组合计值进行处理
            String title = this.getComputeTitle(sumDataCfg.getCalcType());
            for (int i = 0; i < newDataSetList.size(); i++) {
                for (Integer row : rowNum) {
                    if (row - 1 == i) {
                        List<DataObject> sumObjectList = newDataSetList.get(i);
                        display = sumObjectList.get(groupIndex).getDisplay();
                        //遍历所有列重新计算合计值
                        for (Integer col : columnNum) {
                            // Rebuilt for each column and each subtotal row. Groups are keyed by
                            // display text, so two runs of the same value both get the value of
                            // all rows carrying it.
                            Map<String, DataObject> mapDataSet = this.getGroupDataSet(groupIndex, col, dataSetList, sumDataCfg.getCalcType());
                            sumObjectList.set(col, mapDataSet.get(display));
                            String show = display + " " + title;
                            // A blank group value is labeled with the localized "empty" text plus
                            // the operator title.
                            if (StringUtil.checkNull(display.trim())) {
                                show = ResourceUtil.getString("report.reportDesign.empty") + " " + title;
                            }
                            sumObjectList.set(groupIndex, new DataObject(show));
                            newDataSetList.set(i, sumObjectList);
                        }
                        break;
                    }
                }
            }
        }
        //添加总计行
        if (groupIndex == -1) {
            // Without grouping, the total row is appended to the existing object list in place;
            // with grouping, the new list holding the subtotal rows replaces it.
            dataSetList.add(sumLastObjectList);
            dataSet.setDataObjectList(dataSetList);
        } else {
            //分组方式
            newDataSetList.add(sumLastObjectList);
            dataSet.setDataObjectList(newDataSetList);
        }
        return dataSet;
    }

    /**
     * 获取计算表题
     *
     * @param calcType
     * @return
     */
    private String getComputeTitle(final String calcType) {
        // Case-insensitive match of calcType to a localized operator label; unknown types and null
        // give "".
        String title = "";
        if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType)) {
            title = ResourceUtil.getString("report.reportDesign.summarizing");
        } else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)) {
            title = ResourceUtil.getString("report.reportDesign.count");
        } else if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) {
            title = ResourceUtil.getString("report.reportDesign.avg");
        } else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)) {
            title = ResourceUtil.getString("report.reportDesign.max");
        } else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)) {
            title = ResourceUtil.getString("report.reportDesign.min");
        } else {
            title = "";
        }
        return title;
    }

    /**
     * 取得分组类型的合计数据集合
     *
     * @param index 分组字段位置
     * @param columnIndex 合计字段位置
     * @param dataSetList 原始数据集合
     * @param calcType 合计方式
     * @return
     */
    private  Map<String, DataObject> getGroupDataSet(final int index, final int columnIndex, final List<List<DataObject>> dataSetList, final String calcType) {
        // Buckets the cell at columnIndex of each row by the group cell's display text, then
        // reduces each bucket by calcType to one DataObject. Map order does not matter, since the
        // caller looks results up by key.
        List<DataObject> sumObjectList = new ArrayList<DataObject>();
        //临时集合
        Map<String, List<DataObject>> groupMap = new HashMap<String, List<DataObject>>();
        Map<String, DataObject> groupValueMap = new HashMap<String, DataObject>();
        for (int i = 0; i < dataSetList.size(); i++) {
            List<DataObject> rowObjectList = dataSetList.get(i);
            String display = rowObjectList.get(index).getDisplay();
            for (int j = 0; j < rowObjectList.size(); j++) {
                DataObject columnObj = rowObjectList.get(j);
                if (j != columnIndex) {
                    continue;
                }
                sumObjectList = groupMap.get(display);
                if (sumObjectList == null) {
                    sumObjectList = new ArrayList<DataObject>();
                }
                sumObjectList.add(columnObj);
                break;
            }
            groupMap.put(display, sumObjectList);
        }
        //开始对map集合进行计算求合
        Iterator<Map.Entry<String, List<DataObject>>> iter = groupMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<DataObject>> entry = iter.next();
            String key = entry.getKey();
            List<DataObject> data = entry.getValue();
            DataObject newData = new DataObject();
            // Format and formatter come from the group's first cell, with HALF_UP rounding.
            newData.setFormat(data.get(0).getFormat());
            DecimalFormat df = new DecimalFormat((StringUtil.checkNull(data.get(0).getFormat())) ? "##0" : data.get(0).getFormat());
            df.setRoundingMode(RoundingMode.HALF_UP);
            //计算求合分组数值
            if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType) || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) {
                for (DataObject dObj : data) {
                    //求和原行数据
                    BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
                    //合计行小数（已使用之前的值初始化）
                    BigDecimal newDataValue = ReportUtils.getDecimalByDefaultZero(newData.getValue());
                    BigDecimal result = newDataValue.add(addDecimal);
                    newData.setValue(result.toString());
                    newData.setDisplay(df.format(result));
                }
                if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) { //平均值需要结束循环后重新计算平均值
                    BigDecimal result = ReportUtils.getDecimalByDefaultZero(newData.getValue());
                    if (!"0".equals(result.toString())) {
                    	BigDecimal avg = null;
                        BigDecimal sizeDecimal = new BigDecimal(data.size());
                        if(result.doubleValue() % sizeDecimal.doubleValue() == 0 ){
        		        	avg = new BigDecimal(result.doubleValue() / sizeDecimal.doubleValue()) ;
        		        }else {
        		        	avg = result.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP); //保留两位小数
        		        } 
                        newData.setValue(avg.toString());
                        newData.setDisplay(df.format(avg));
                    } else {
                    	newData.setValue("0");
                        newData.setDisplay(df.format(result));
                    }
               }
            } else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)) { //计数
                // Count is the number of cells in the group, shown unformatted.
                newData.setValue(data.size() + "");
                newData.setDisplay(data.size() + "");
            } else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)) { //最大值
                // Max and min start from the group's first cell and keep the larger or smaller
                // value.
                BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
                for (DataObject dObj : data) {
                    BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
                    if (v2.compareTo(v1) == 1) {
                        v1 = v2;
                    }
                }
                newData.setValue(v1.toString());
                newData.setDisplay(df.format(v1));
            } else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)) { //最小值
                BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
                for (DataObject dObj : data) {
                    BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
                    if (v2.compareTo(v1) == -1) {
                        v1 = v2;
                    }
                }
                newData.setValue(v1.toString());
                newData.setDisplay(df.format(v1));
            }
            // An unknown calcType stores an object that has only its format set.
            groupValueMap.put(key, newData);
        }
        return groupValueMap;
    }

    /**
     * Returns the config's own column list when isAll is true. Otherwise it returns a new list of
     * the columns whose calcType equals the config's, compared case-sensitively.
     */
    private List<ColumnCfg> getColumnCfgByCalcTypeFromSumData(SumDataCfg sumDataCfg, boolean isAll) {
        List<ColumnCfg> columnList = new ArrayList<ColumnCfg>();
        String calcType = sumDataCfg.getCalcType();
        List<ColumnCfg> reportColumnList = sumDataCfg.getReportColumnList();
        if (isAll) {
            return reportColumnList;
        }
        for (ColumnCfg cc : reportColumnList) {
            if (calcType.equals(cc.getCalcType())) {
                columnList.add(cc);
            }
        }
        return columnList;
    }

    /**
     * 显示表头层次，不是数据层次，数据在fit4Cross中就已经组织好了
     */
    private void fit4Cross2(final DataSet dataSet, final ReportCfg reportCfg) throws BusinessException {
    	 // With one show column, each cross value spans a single column, so the second head row of
    	 // show titles is dropped and first-row heads span one row. With more show columns, the
    	 // two rows from fit4Cross stay.
    	 if(reportCfg.getShowDataList().size() == 1) {
    		 List<DataHead> dataHeadInOneList = dataSet.getDataHeadList().get(0);
    		 List<List<String>> dataList = dataSet.getDataList();
    		 List<List<DataObject>> dataObjectList = dataSet.getDataObjectList();
    		 for(DataHead dataHead : dataHeadInOneList) {
    			dataHead.setRowSpan(1);
    		 }
    		 // With one head column, a head with that column's title is put in front of the first
    		 // row. Only the first data row gets a matching leading cell, holding the show
    		 // column's title, in both the string and object lists.
    		 if(reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
    			 //新增一列，除去交叉列只有一个固定列的情况  比如：维度  种类  种类  种类
                 DataHead dataHead = new DataHead();
                 dataHead.setTitle(reportCfg.getReportHeadCfg().getHeadList().get(0).getTitle());
                 dataHead.setColSpan(1);
                 dataHead.setRowSpan(1);
                 dataHeadInOneList.add(0, dataHead);
                 if(dataList.size() > 0) {
                     dataList.get(0).add(0, reportCfg.getShowDataList().get(0).getTitle());
                     dataObjectList.get(0).add(0, new DataObject(reportCfg.getShowDataList().get(0).getTitle()));
                 }
            }
    		 // Removes the second head row fit4Cross built; remove(1) needs at least two head
    		 // rows.
    		 dataSet.getDataHeadList().remove(1);
    		 return;
    	 }
    }

   /**
    * Used for non-cross reports. When any head or filtered show column has a parent title, builds
    * two head rows: parented columns are split into parent over title, and the others span both
    * rows. With no parent titles the head list is left as it is.
    */
   private void mergeTitle(final DataSet dataSet, final ReportCfg reportCfg){ //显示报表的二级表头
       boolean hasParentTitle = false;
       dataSet.getDataHeadList();
       for(ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()){
           if(!StringUtil.checkNull(columnCfg.getParentTitle())){
               hasParentTitle = true;
               break;
           }
       }
       // Show columns come from filterShowDataList here, not from getShowDataList as elsewhere.
       for(ColumnCfg columnCfg : reportCfg.filterShowDataList()){
           if(!StringUtil.checkNull(columnCfg.getParentTitle())){
               hasParentTitle = true;
               break;
           }
       }
       
       if(hasParentTitle){
           List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
           List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
           List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
           
           for(ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()){
               if(!StringUtil.checkNull(columnCfg.getParentTitle())){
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
               }else{
                   DataHead dataHeadNew = new DataHead();
                   dataHeadNew.setColSpan(1);
                   dataHeadNew.setRowSpan(2);
                   dataHeadNew.setTitle(columnCfg.getTitle());
                   dataHeadInOneList.add(dataHeadNew);
               }
           }
           for(ColumnCfg columnCfg : reportCfg.filterShowDataList()){
               if(!StringUtil.checkNull(columnCfg.getParentTitle())){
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
               }else{
                   DataHead dataHeadNew = new DataHead();
                   dataHeadNew.setColSpan(1);
                   dataHeadNew.setRowSpan(2);
                   dataHeadNew.setTitle(columnCfg.getTitle());
                   dataHeadInOneList.add(dataHeadNew);
               }
           }
           
           //合并表头相同名称的单元格
           List<DataHead> dataHeadInOneListRemoved = new ArrayList<DataHead>();
           // Merges consecutive parent heads with equal titles by widening the first one.
           // RowSpan-2 heads between them do not reset preDataHead, so equal parents on either
           // side still merge. E.g. parents Q1, Q1, Q2 become Q1 spanning 2 and Q2 spanning 1.
           DataHead preDataHead = null;
           for (DataHead dataHead : dataHeadInOneList) {
               if (dataHead.getRowSpan() == 1) {// 跨行列
                   if (preDataHead == null) {
                       preDataHead = dataHead;
                   } else {
                       if (dataHead.getTitle().equals(preDataHead.getTitle())) {
                           preDataHead.setColSpan(preDataHead.getColSpan() + 1);
                           dataHeadInOneListRemoved.add(dataHead);
                       } else {
                           preDataHead = dataHead;
                       }
                   }
               }
           }
           // removeAll drops the merged heads, while the second row keeps one head per parented
           // column.
           dataHeadInOneList.removeAll(dataHeadInOneListRemoved);
           
           dataHeadListNew.add(dataHeadInOneList);
           dataHeadListNew.add(dataHeadInSecondList);
           
           dataSet.setDataHeadList(dataHeadListNew);
       }
   }

    public ChartManager getAnyChartManager() {
        return anyChartManager;
    }

    /**
     * Injects the chart manager; it must be set before chart binding on a DataSet with rows.
     */
    public void setAnyChartManager(final ChartManager anyChartManager) {
        this.anyChartManager = anyChartManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    /**
     * Needed before bindChartData on form-backed reports and before fit4Cross on reports with a
     * master form table.
     */
    public void setFormCacheManager(final FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

}
