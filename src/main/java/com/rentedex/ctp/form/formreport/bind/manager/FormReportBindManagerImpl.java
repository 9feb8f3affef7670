/*
 * Turns a form report configuration and a queried DataSet into a Report that holds both the
 * statistics table and its charts. bindData picks an order for two passes that read and rewrite
 * the same DataSet. The table pass (bindReportData) merges cross report rows into one row per
 * non-cross value combination, with one column block per cross value, appends subtotal and total
 * rows marked with type "add", and then sets the header rows. The chart pass (bindChartData)
 * builds one Chart per chart config from the current data, head and object lists, hands it to the
 * chart manager and renders the results into ChartVo objects. The chart manager, renderer and form
 * cache are injected through the setters and are dereferenced during binding.
 */
package com.rentedex.ctp.form.formreport.bind.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.bind.manager.ReportBindManagerImpl;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.manager.ChartManager;
import com.rentedex.ctp.report.chart2.core.ChartRender;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.CrossColumnSort;
import com.rentedex.ctp.report.data.bo.CrossSortBo;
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
import com.rentedex.ctp.report.utils.ReportCountUtils;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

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
 * Uses the inherited preHandler and bindTHead; everything else needed for form reports is done by
 * the helpers below.
 */
public class FormReportBindManagerImpl extends ReportBindManagerImpl {
    private static final Log logger = LogFactory.getLog(FormReportBindManagerImpl.class);
    /**
     * Expands each assembled Chart into the concrete chart objects added to the report in
     * bindChartData.
     */
    private ChartManager anyChartManager;
    /**
     * Renders the chart BO of each finished chart into the ChartVo list that is stored on the
     * report.
     */
    private ChartRender chartRender;
    /**
     * Looks up form definitions by the id held in a table config name, to read field digit counts
     * and the cross field's type.
     */
    private FormCacheManager formCacheManager;
    /**
     * Entry point: preHandler wraps the config into a Report, then the table and chart passes fill
     * it in an order chosen by the report shape.
     */
    @Override
    public Report bindData(ReportCfg reportCfg, Map params, DataSet dataSet) throws BusinessException {
        Report report = super.preHandler(reportCfg);
        // A null statementType means no chart filter, so bindChartData builds every chart config;
        // otherwise only the chart whose name matches is built.
        String statementType = params.get("statementType") == null ? null : params.get("statementType").toString();
        //到底是先画统计数据呢 还是先画图表 得看这张报表的交叉错位报表且X轴只有一个指标
        if(report.getReportCfg().getReportHeadCfg().isAcrossReport() && report.getReportCfg().filterShowDataAsCrossList().size() == 1) {
            //交叉错位报表图表 先根据数据源初步填充，再根据交叉项，统计数据填充
            bindReportData(report, dataSet);//统计数据填充交叉错位图表
            // For a cross report with exactly one cross-shown column, the chart runs after the
            // table pass, so it reads merged rows in which each cross value is its own column, and
            // the single head row left by fit4Cross2.
            bindChartData(report, dataSet, statementType);
        } else {
            // In every other case the chart pass reads the rows as queried, before bindReportData
            // merges cross rows or appends subtotal and total rows.
            bindChartData(report, dataSet, statementType);
            bindReportData(report, dataSet);
        }
        return report;
    }

    /**
     * 统计数据填充
     * @param report
     * @param dataSet
     */
    protected void bindReportData(Report report, DataSet dataSet) throws BusinessException {
        ReportCfg reportCfg = report.getReportCfg();
        // Cross rows are merged first, so the subtotal and total computations below run on one row
        // per non-cross value combination.
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {//交叉
            //合并交叉字段多个值
            fit4Cross(dataSet, reportCfg);  //将非交叉项数据相同的记录合并为一条并重新放回列表中
        }
        // Subtotals and totals are computed only when sum configs exist. They replace the object
        // list only, so getDataList keeps its row count while getDataObjectList grows by the "add"
        // rows.
        if (!reportCfg.getSumDataList().isEmpty()) {
        	fit4DataCompute(dataSet, reportCfg);
        }
        // Cross reports already have their two head rows from fit4Cross, and fit4Cross2 only
        // adjusts them. Other reports get their head built by the inherited bindTHead.
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {
            fit4Cross2(dataSet, reportCfg);
        } else {
            super.bindTHead(reportCfg, null, dataSet);
        }
        // The report is given the same DataSet instance that was passed in, which both passes have
        // now modified.
        report.setDataSet(dataSet);
    }

    /**
     * Builds one Chart per matching chart config. X labels (series names) come from the chart's
     * head columns in each data row. Index names come from the head titles of the chart's data
     * columns. Values and drill-through ids come from the object cells at those columns.
     */
    protected void bindChartData(Report report, DataSet dataSet, String statementType) throws BusinessException {
        // With no data rows, every chart config still gets an empty placeholder chart so the page
        // can reserve its position. Nothing is rendered and no echart list is set in this case.
        if (CollectionUtils.isEmpty(dataSet.getDataList())){
            //如果list为空，则要添加空的图表，这样前台才会展示相应的图表位置
            List<Chart> chartList = new ArrayList<Chart>(report.getReportCfg().getChartCfgList().size());
            for(ChartCfg chartCfg : report.getReportCfg().getChartCfgList()){
                // The placeholder is an AnyChart that carries id, name and title and has an empty
                // series list.
                Chart chart = getEemptyChart(chartCfg);
                chartList.add(chart);
            }
            report.setChartList(chartList);
            return ;
        }
        List<Chart> chartList = new ArrayList<Chart>();//页面图表集合对象
        ReportCfg reportCfg = report.getReportCfg();
        ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
        FormFieldBean fieldBean = null;
        //查询数据源
        FormBean formBean = this.formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName()));
        // Both head columns and shown data columns are mapped from title to code, so an object
        // cell can be traced back to a form field. When titles repeat, the later put wins, so a
        // shown column overrides a head column with the same title.
        List<ColumnCfg> colList = new ArrayList<ColumnCfg>();// 表头列和统计列
        colList.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
        colList.addAll(report.getReportCfg().getShowDataList());
        Map<String, String>map = new HashMap<String, String>();
        for(ColumnCfg col : colList){
            map.put(col.getTitle(), col.getCode());
        }
        for(ChartCfg chartCfg : reportCfg.getChartCfgList()) {
            //如果X轴中第一个指标是统计类型的，那么X轴全部是统计类型的
            boolean isCrossCount = false;
            // Only the first report column of the chart config is checked, so each chart config
            // needs at least one report column or get(0) throws. A chart whose first column is a
            // cross-type show column gets only an empty placeholder.
            for(ColumnCfg column : reportCfg.getShowDataList()){
                if(column.getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())&&column.getIsCrossType()){
                 isCrossCount = true;
                }
            }
            if(isCrossCount){//如果为统计型x轴指标，则为空
                Chart chart = getEemptyChart(chartCfg);
                chartList.add(chart);
                continue ;
            }
            //判断图表名称是否匹配，避免每次都创建所有图表
            boolean isMatchChartName = false;
            //无图表名称时都进行初始化
            if (statementType != null && !StringUtil.checkNull(chartCfg.getName())) {
                if (statementType.equals(chartCfg.getName())) {
                    isMatchChartName = true;
                }
            } else {
                isMatchChartName = true;
            }
            if (!isMatchChartName) {
                continue;
            }
            Chart chart = new Chart();
            chart.setId(chartCfg.getChartId());
            chart.setName(chartCfg.getName());
            chart.setTitle(chartCfg.getTitle());
            //图表Y轴标题
            List<String> seriesNames = new ArrayList<String>();
            //图表表头在报表表头中的列数
            List<Integer> chartHeadIndexs = new ArrayList<Integer>();
            // Holds dataList row indices whose X label equals the exclude property. Those rows are
            // left out of the series names, the values and the drill-through ids.
            Set<Integer> exclude = new HashSet<Integer>();
            //统计数据X轴数据
            for (ColumnCfg chartHead : chartCfg.getReportHeadList()) {
                int chartHeadIndex = 0;
                for (ColumnCfg reportHead : reportHeadCfg.getHeadList()) {
                    if (chartHead.getTitle().equals(reportHead.getTitle())) {
                        chartHeadIndexs.add(chartHeadIndex);
                        break;
                    }
                    chartHeadIndex++;
                }
            }
            // Keeps the last non-blank "exclude" property seen on the chart heads, and carries it
            // across rows.
            String excludeProperty = null;
            // The X label of a row joins its chart head cells with "/", for example cells "East"
            // and "Q1" give "East/Q1". A head with a dateFormat property is parsed as a standard
            // 19-character date-time and reformatted; if parsing fails, the raw cell is used.
            for (List<String> datasIn : dataSet.getDataList()) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (int chartHeadIndex : chartHeadIndexs) {
                    String excludeProperty_ = chartCfg.getReportHeadList().get(i).getProperties().getProperty("exclude");
                    if (!StringUtil.checkNull(excludeProperty_)) {
                        excludeProperty = excludeProperty_;
                    }
                    if (chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat") != null) {
                        String dateFormat = chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat");
                        try {
                            sb.append(DateUtil.getDate(DateUtil.getByStandard19DateAndTime(datasIn.get(chartHeadIndex)), dateFormat) + "/");
                        } catch (Exception e) {
                            sb.append(datasIn.get(chartHeadIndex) + "/");
                        }
                    } else {
                        sb.append(datasIn.get(chartHeadIndex) + "/");
                    }
                    i++;
                }
                String x = null;
                // The trailing separator is cut off. With no chart heads the builder is empty, and
                // the label is "".
                if (sb.toString().endsWith("/")) {
                    x = sb.substring(0, sb.lastIndexOf("/"));
                } else {
                    x = sb.toString();
                }
                if (x.equals(excludeProperty)) {
                    // Each row goes either to seriesNames or to exclude, so their summed sizes
                    // equal the current row index. Example: rows 0 and 1 kept, row 2 excluded
                    // gives 2 + 0 = 2.
                    exclude.add(seriesNames.size() + exclude.size());
                } else {
                    // Labels are XML-escaped because the chart output treats them as markup text.
                    seriesNames.add(StringEscapeUtils.escapeXml(x));
                }
            }
            chart.setSeriesNames(seriesNames);
            List<String> indexNames = new ArrayList<String>();
            List<Integer> chartColumnIndexs = new ArrayList<Integer>();
            // For a single cross-shown column, the chart uses every cross value column, but only
            // when its first column is that shown column. Otherwise chartColumnIndexs stays empty
            // and the chart gets no values.
            if (reportCfg.getReportHeadCfg().isAcrossReport() && reportCfg.filterShowDataAsCrossList().size() == 1) {
                if (reportCfg.filterShowDataAsCrossList().get(0).getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())) {
                    // Example: a first head row of 5 entries and 2 shown columns give 5 - 1 = 4,
                    // so with one head column the indexes are 1, 2 and 3. With more head columns
                    // the indexes start after the non-cross columns.
                    int crossDataNum = dataSet.getDataHeadList().get(0).size() - (reportCfg.getShowDataList().size() - 1);
                    if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
                        for (int i = 1; i < crossDataNum; i ++) {
                            chartColumnIndexs.add(i);
                        }
                    } else {
                        for (int i = reportCfg.getReportHeadCfg().getNoCrossColumns().size(); i < crossDataNum; i ++) {
                            chartColumnIndexs.add(i);
                        }
                    }

                }
            } else {
                // For other reports, a chart column sits at the head count plus its position among
                // the cross-shown columns. Example: 2 heads and a match on the third shown column
                // give index 4. Titles with no match add nothing.
                for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
                    int chartColumnIndex = reportCfg.getReportHeadCfg().getHeadList().size();
                    for (ColumnCfg reportColumn : reportCfg.filterShowDataAsCrossList()) {
                        if (chartColumn.getTitle().equals(reportColumn.getTitle())) {
                            chartColumnIndexs.add(chartColumnIndex);
                            break;
                        }
                        chartColumnIndex++;
                    }
                }
            }
            // Adds one name per chart column for every head row. Blank titles become "-", so the
            // name list stays aligned with the columns.
            for (List<DataHead> dataHeads : dataSet.getDataHeadList()) {
                for (int chartColumnIndex : chartColumnIndexs) {
                    String title = dataHeads.get(chartColumnIndex).getTitle();
                    if(Strings.isBlank(title)){
                        indexNames.add("-");
                    }else{
                        indexNames.add(StringEscapeUtils.escapeXml(title));//读取到统计横坐标的值
                    }
                }
            }
            // Subtotal and total rows (type "add") are dropped here, so the object rows line up by
            // index with getDataList. Each object row needs at least one cell for get(0).
            List<List<DataObject>> dataObjList = new ArrayList<List<DataObject>>();
            for(List<DataObject> objList : dataSet.getDataObjectList()){
                if(!"add".equals(objList.get(0).getType())){
                    dataObjList.add(objList);
                }
            }
            List<List<String>> dataDisplayList = new ArrayList<List<String>>();
            // Walks getDataList, which holds no appended "add" rows, and reads the matching object
            // row by the same index j.
            for (int j = 0; j < dataSet.getDataList().size(); j ++) {
                if (exclude.contains(j)) {
                    continue;
                }
                List<String> reportDatas = dataSet.getDataList().get(j);
                List<String> chartDatas = new ArrayList<String>();
                List<String> dataDList = new ArrayList<String>();
                for (int i = 0; i < chartColumnIndexs.size(); i++) {
                    if (!exclude.contains(j)) {
                        DataObject dataObj = dataObjList.get(j).get(chartColumnIndexs.get(i));//对象存储：Class=DataObject
                        dataDList.add(dataObj.getDisplay());
                        // The object's own format is the default and is replaced below by a
                        // field-based or cleaned-up pattern.
                        DecimalFormat df = new DecimalFormat(dataObj.getFormat());//针对数字型的数值格式化
                        String str = dataObj.getValue();
                        // Null or empty values are charted as "0". Their display text is still
                        // kept in dataDList.
                        if("".equals(str) || null == str) {
                            chartDatas.add("0");
                        }else{
                            // The object's title resolves through the title-to-code map to a form
                            // field. A field's digit count becomes the pattern, for example 2
                            // gives "##0.00", and a null digit count gives "##0".
                            fieldBean = formBean.getFieldBeanByName(map.get(dataObj.getTitle()));//根据字段名获取表单字段
                            if(null != fieldBean){
                                StringBuilder formatSb = new StringBuilder("##0");
                                int digitNum = null == fieldBean.getDigitNum() ? 0 : Integer.valueOf(fieldBean.getDigitNum());
                                if(digitNum != 0){//有小数位数
                                    formatSb.append(".");
                                    for (int n = 0;n<digitNum;n++){
                                        formatSb.append("0");
                                    }
                                }
                                df = new DecimalFormat(formatSb.toString());
                            }else{
                                // Without a form field the object format is adapted. The "%" is
                                // removed so the value is not multiplied by 100. "##0%" becomes
                                // "##0.00" and "##0.0%" becomes "##0.000". Otherwise one "," is
                                // removed, so "#,##0.00" becomes "###0.00" and the chart value has
                                // no grouping separators.
                                StringBuilder formatSb = new StringBuilder(dataObj.getFormat());
                                if(formatSb.indexOf("%")>=0){//百分比，只处理小数的格式化
                                    formatSb = formatSb.deleteCharAt(formatSb.indexOf("%"));
                                    if(formatSb.indexOf(".")>=0){//百分比为小数类型，不按小数位数格式化
                                        formatSb.append("00");
                                    }else{
                                        formatSb.append(".00");
                                    }
                                    df = new DecimalFormat(formatSb.toString());
                                }else if(dataObj.getFormat().indexOf(",")>=0){//处理有千分位的格式化
                                    df = new DecimalFormat(formatSb.deleteCharAt(formatSb.indexOf(",")).toString());//去掉千分位分隔符
                                }
                            }
                            // The value is parsed with Double.valueOf, so a non-numeric value
                            // throws NumberFormatException out of this method.
                            chartDatas.add(StringEscapeUtils.escapeXml(df.format(Double.valueOf(dataObj.getValue()))));//获取属性值
                        }
                    }
                }
                dataDisplayList.add(dataDList);
                // The same display list is set again on every row. It grows by one list per kept
                // row, parallel to the chart's data list.
                chart.setDataDisplayList(dataDisplayList);
                chart.getDataList().add(chartDatas);//chart对象保存数据源横坐标与纵坐的值
            }
            //存储交叉数据穿透id
            int dataIdRow = -1;
            for(List<DataObject> reportDataObjects : dataSet.getDataObjectList()){
                // This runs over every object row except excluded ones, including the appended
                // summary rows. So dataIdList can have more rows than the chart's data list.
                if (exclude.contains(++dataIdRow)) {
                    continue;
                }
                List<String> chartDataIds = new ArrayList<String>();
                for (int i = 0; i < chartColumnIndexs.size(); i ++) {
                    if (!exclude.contains(dataIdRow)) {
                        // Each chart cell gets the drill-through URL with conditions of its object
                        // cell, at the same column positions used for the values.
                        String dataId = reportDataObjects.get(chartColumnIndexs.get(i)).getDataPenetrate().getUrlWithConditionsStr();
                        chartDataIds.add(dataId);
                    }
                }
                chart.getDataIdList().add(chartDataIds);
            }
            chart.setIndexNames(indexNames);
            // The chart manager may return several concrete charts for one config, and all of them
            // are kept.
            chartList.addAll(anyChartManager.buildConcreteChart(chart, chartCfg, dataSet));
        }
        //无主表时清空数据标签和提示
        if(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() == null){
            // Without a master form table, data labels and tooltips are cleared on every AnyChart.
            for(Chart chart : chartList){
                if(chart instanceof  AnyChart){
                    AnyChart anyChart = (AnyChart)chart;
                    anyChart.setDataLabelList(null);
                    anyChart.setDataToolTipList(null);
                }
            }
        }
        // each chart drawn, in the order of the charts, for the statistics chart section (showFormReportChart)
        List<ChartVo> echartVoList = new ArrayList<ChartVo>();
        // A chart without a chart BO adds null, so echartVoList stays index-aligned with
        // chartList.
        for (Chart chart : chartList) {
            echartVoList.add(chart.getChartBO() == null ? null : chartRender.render(chart.getChartBO()));
        }
        report.setEchartVoList(echartVoList);
        report.setChartList(chartList);
    }

    /**
     * Placeholder used when there are no rows, and for charts whose first X column is a cross-type
     * statistic.
     */
    private Chart getEemptyChart(ChartCfg chartCfg) {
        Chart chart = new AnyChart();
        chart.setId(chartCfg.getChartId());
        chart.setName(chartCfg.getName());
        chart.setTitle(chartCfg.getTitle());
        chart.setSeriesNames(new ArrayList<String>());
        return chart;
    }

    /**
     * 只填充数据
     * @param dataSet
     * @param cfg
     */
    private void fit4Cross(DataSet dataSet, ReportCfg cfg) throws BusinessException {
        // Merges source rows that share non-cross values into one row. Each distinct cross value
        // gets a block of columns, one per cross-shown column. Example: non-cross region, cross
        // values A and B, one shown column: rows (East, A, 10) and (East, B, 7) become (East, 10,
        // 7).
        List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();//交叉字段+统计项名字列表
        List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();//交叉字段第一列
        List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();//交叉字段第二列
        List<List<String>> dataListNew = new ArrayList<List<String>>();//非交叉字段值（已合并）及统计字段值
        List<List<DataObject>> dataObjectListNew = new ArrayList<List<DataObject>>();//非交叉字段值（已合并）及统计字段对象
        int totalHeadColSpan = 0;//交叉列要展示的列数，
        //交叉项在数据源第一行的位置
        int crssColumnIndex = cfg.getReportHeadCfg().getCrossColumnCfgIndex();
        //重置非交叉项表头第一行、非交叉项表头第二行（交叉项+统计项），dataSet合并相同表头数据
        //重置非交叉项表头
        // 表头纵向单元格的数量
        int dataHeadInOneListRowSpan = 2;
        // Non-cross head cells span both head rows (rowSpan 2). The cross blocks and their shown
        // columns take one row each.
        for(ColumnCfg cc : cfg.getReportHeadCfg().getNoCrossColumns()){
            DataHead dataHeadNew = new DataHead();
            dataHeadNew.setColSpan(1);
            dataHeadNew.setRowSpan(dataHeadInOneListRowSpan);
            dataHeadNew.setTitle(cc.getTitle());
            dataHeadInOneList.add(dataHeadNew);//存入交叉项第一行
        }
        // 对应dataSet.getDataList() 或者dataSet.getDataObjectList(), 循环计数
        int datasIndex = 0;
        //查询数据源
        FormBean form = null;
        // The form is looked up only when a master form table is configured. Its fields decide how
        // cross values are sorted and which format digits are used.
        if(cfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg()!=null){
            form = this.formCacheManager.getForm(Long.valueOf(cfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName()));
        }
        FormFieldBean fieldBean = null;
        String sortType = null; // 交叉列的排序类型
        List<ColumnCfg> sortList = cfg.getSortList();//排序字段
        String crossColumn = null;
        FormFieldBean acrossFieldBean = form.getFieldBeanByName(cfg.getReportHeadCfg().getCrossColumnCfg().getCode());
        // The loop stops at the first sort column marked as cross data whose code is a field of
        // the form. sortType is overwritten on every cross-data sort column visited, so with no
        // field match it holds the last one seen.
        for(ColumnCfg cc : sortList){//交叉项的排序 枚举>数字 文本
            //根据字段名查表单属性，属性为空说明当前表单不存在此属性
            fieldBean = form.getFieldBeanByName(cc.getCode());//获取交叉项属性
            if(!DataTypeEnums.crossData.getKey().equals(cc.getProperties().getProperty("dataSortType"))){
                continue;
            }
            sortType = cc.getProperties().getProperty("order_by");
            if(null != fieldBean){//该指标为交叉类型及属性
                crossColumn=cc.getCode();
                break;
            }
        }
        boolean isNumber = false;
        boolean isEnum =false;
        // The enum or number paths are taken only when such a sort column was found. Otherwise the
        // text path orders the cross values.
        if(Strings.isNotBlank(crossColumn)){
            if(acrossFieldBean.isEnumField()){//交叉字段为单据中的枚举类型字段
                isEnum = true;
            }else if(Enums.FieldType.DECIMAL.getKey().equals(acrossFieldBean.getFieldType())){
                isNumber = true;
            }
        }
        List<String> crossList = new ArrayList<String>();//分组交叉排序，
        if(isEnum) {
            // Duplicates are removed through the Set, so this depends on CrossColumnSort equality.
            // Unknown item ids get a fresh id, and the raw value is used as the name. On a parse
            // failure the cell's display is used as the name; such entries have no id, so they
            // collapse into one.
            Set<CrossColumnSort> crossColumnList = new HashSet<CrossColumnSort>();
            // The enum manager is fetched from the application context by bean name, not injected.
            EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
            for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
                CtpEnumItem ceb =  null;
                CrossColumnSort crossColumnSort = new CrossColumnSort<>();
                try {
                    String val = dataObjs.get(crssColumnIndex).getValue();//枚举数字值ID
                    // The cell's value is parsed as an enum item id. A non-numeric value goes to
                    // the catch block below.
                    ceb = enumManagerNew.getCtpEnumItem(Long.valueOf(val));
                    if(null != ceb){
                        crossColumnSort.setEnumValue(ceb.getEnumvalue());
                        crossColumnSort.setSortNumber(ceb.getSortnumber());
                        crossColumnSort.setName(ceb.getShowvalue());
                        crossColumnSort.setId(ceb.getId());
                        crossColumnSort.setSortType(sortType);
                    }else{
                        crossColumnSort.setId(UUIDLong.longUUID());
                        crossColumnSort.setEnumValue(val);
                        crossColumnSort.setName(val); // 名字不应为空
                    }

                } catch (Exception e) {
                    logger.error("交叉项枚举排序出错...", e);
                    String display = dataObjs.get(crssColumnIndex).getDisplay();
                    crossColumnSort.setEnumValue(display);
                    crossColumnSort.setName(display);
                }
                crossColumnList.add(crossColumnSort);
            }
            List<CrossColumnSort> sortListArr = new ArrayList<CrossColumnSort>(crossColumnList);
            // Ordering comes from CrossColumnSort's compareTo. Only the names are kept as cross
            // values.
            Collections.sort(sortListArr);// 按照枚举的排序值进行排序
            for (int i = 0; i < crossColumnList.size(); i++) {
                crossList.add(sortListArr.get(i).getName());
            }
        }else if(isNumber){//根据数字型排序
            // Number path: distinct display values are sorted through CrossSortBo.
            // Double.MIN_VALUE is the smallest positive double, so blank cells sort between 0 and
            // any positive value. A non-numeric display throws NumberFormatException.
            List<CrossSortBo> sortListArr = new ArrayList<CrossSortBo>();
            for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
                String crossColumnData = dataObjs.get(crssColumnIndex).getDisplay();//根据数字比较
                CrossSortBo crossSortBo = new CrossSortBo();
                crossSortBo.setSortType(sortType);
                crossSortBo.setValue(crossColumnData);
                if(!Strings.isBlank(crossColumnData)) {
                    crossSortBo.setSortNumber(Double.valueOf(crossColumnData));
                }else{
                    crossSortBo.setSortNumber(Double.MIN_VALUE);
                }
                // Deduplication uses CrossSortBo equality through List.contains, so values are
                // compared on each insert.
                if (!sortListArr.contains(crossSortBo)) {//数据去重
                    sortListArr.add(crossSortBo);
                }
            }

            Collections.sort(sortListArr);
            for(CrossSortBo crossSortBo: sortListArr){
                crossList.add(crossSortBo.getValue());
            }
        } else{
            // Text path: distinct display values are kept in first-seen order. They are sorted
            // alphabetically only when a sort type is set, and reversed for "desc". Example: B, A,
            // C becomes A, B, C, or C, B, A when sorting descending.
            for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
                String crossColumnData = dataObjs.get(crssColumnIndex).getDisplay();//根据文字比较
                if (!crossList.contains(crossColumnData)) {
                    crossList.add(crossColumnData);
                }
            }
            if(!StringUtil.checkNull(sortType)){//有排序属性
                Collections.sort(crossList);
                if("desc".equals(sortType)) {
                    Collections.reverse(crossList); // 降序时使用
                }
            }
        }
        // Each cross value adds one first-row head spanning the shown columns, plus one second-row
        // head per shown column.
        for(String crossColumnData : crossList) {//交叉大类
            setDataHeadInList(dataHeadInOneList, dataHeadInSecondList, cfg, crossColumnData, null);
        }
        // A cross column report adds a total block for each cross-type show column. Its head
        // carries a DataObject whose format countCrossColumn later uses for the totals' display.
        if(cfg.isCrossColumnReport()){
            int num =ReportUtils.getMaxNum(form,cfg.filterShowDataList());
            for(ColumnCfg cc : cfg.getShowDataList()){
                if(cc.getIsCrossType()){//为统计字段
                    String format = ReportUtils.getColumFormat(cc,num);
                    DataObject dataObject = new DataObject();
                    dataObject.setFormat(format);
                    setDataHeadInList(dataHeadInOneList, dataHeadInSecondList, cfg, cc.getTitle(), dataObject);
                }
            }
        }
        // 数据反填充到dataSet中
        for(DataHead dataHead : dataHeadInOneList) {//重置交叉小类
            totalHeadColSpan += dataHead.getColSpan();
        }
        // A source row's block start is the sum of col spans before the head whose title equals
        // its cross display. Example: 2 non-cross columns, the second cross value, 2 shown
        // columns: 1 + 1 + 2 = 4.
        for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
            int crossColumnDataIndex = 0;
            String crossColumnData = dataObjs.get(crssColumnIndex).getDisplay();
            for(DataHead dataHead : dataHeadInOneList){
                if(dataHead.getTitle().equals(crossColumnData)){
                    break;
                }
                crossColumnDataIndex += dataHead.getColSpan();
            }
            // "Old" indexes are non-cross positions in the source row, and "new" ones are their
            // positions in the merged row. Both lists are read in the same order.
            List<Integer> noCrossOldIndexs = cfg.getReportHeadCfg().getNoCrossColumnIndexs(true);
            List<Integer> noCrossNewIndexs = cfg.getReportHeadCfg().getNoCrossColumnIndexs(false);
            int datasNewIndex = 0;
            boolean containsNoCrossData = false;//找到非交叉项重复的数据
            // 有多少行对应多少个DataList和dataObjectListNew
            // 循环找到合并行，若同行记录在此列补充此行的数据
            for(List<DataObject> dataObjsNew : dataObjectListNew){
                boolean containsNoCrossDataSingle = true;
                for(int i = 0; i < noCrossOldIndexs.size(); i++){
                    if(!dataObjs.get(noCrossOldIndexs.get(i)).getValue().equals(dataObjsNew.get(noCrossNewIndexs.get(i)).getValue())){
                        containsNoCrossDataSingle = false;
                        break;
                    }
                }
                if(containsNoCrossDataSingle){
                    containsNoCrossData = true;
                    break;
                }
                datasNewIndex++;
            }
            // An existing merged row gets this row's shown values written into its cross block.
            // The source cells start after the head columns.
            if(containsNoCrossData){
                List<String> datasNew = dataListNew.get(datasNewIndex);
                List<DataObject> dataObjectsNew = dataObjectListNew.get(datasNewIndex);
                //第i个DataHead，若交叉项值对应有多个，需展开填充数据
                for (int showDataIndex = cfg.getReportHeadCfg().getHeadList().size(); showDataIndex < dataObjs.size(); showDataIndex++) {//循环统计字段列
                    datasNew.set(crossColumnDataIndex, dataObjs.get(showDataIndex).getDisplay());
                    dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));//data存储数值，对象存储：Class=DataObject
                    crossColumnDataIndex += 1;
                }
            }
            else{
                //非交叉项数据
                List<String> datasNew = new ArrayList<String>();//一行的
                List<DataObject> dataObjectsNew = new ArrayList<DataObject>();//一行的
                for(int noCrossOldIndex : noCrossOldIndexs) {//循环指标列
                    datasNew.add(dataObjs.get(noCrossOldIndex).getDisplay().toString());
                    dataObjectsNew.add(dataSet.getDataObjectList().get(datasIndex).get(noCrossOldIndex));//data存储数值，对象存储：Class=DataObject
                }
                // 交叉项（可能包含多个统计字段以及多个List）数据
                //包含新纪录时某个Head多个子数据无需合并行
                for(int showDataIndex = cfg.getReportHeadCfg().getHeadList().size(); showDataIndex < dataObjs.size();showDataIndex++)
                {
                    for(int i=datasNew.size();i<totalHeadColSpan;i++)//补充占位项
                    {
                        datasNew.add(i, "");
                        DataObject dataObject = new DataObject();
                        // The second head row holds only cross block heads, so counting back from
                        // its end maps merged column i to its head. Example: width 8, 2 non-cross,
                        // 6 second-row heads: i = 2 maps to 6 - 6 = 0.
                        String title = dataHeadInSecondList.get(dataHeadInSecondList.size() - (totalHeadColSpan-i)).getTitle();
                        dataObject.setTitle(title);
                        String format = "";
                        // A placeholder takes its format from the first source row's cell with the
                        // same title, or the last one if titles repeat, and keeps "" if none
                        // matches.
                        for(DataObject dataObj : dataSet.getDataObjectList().get(0)){
                            if(dataObj.getTitle().equals(title)){
                                format = dataObj.getFormat();
                            }
                        }
                        dataObject.setFormat(format);
                        dataObjectsNew.add(i,dataObject);
                    }
                    datasNew.set(crossColumnDataIndex, dataObjs.get(showDataIndex).getDisplay().toString());
                    dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
                    crossColumnDataIndex += 1;
                }
                dataListNew.add(datasNew);
                dataObjectListNew.add(dataObjectsNew);
            }
            datasIndex++;
        }
        // The two built head rows replace the data set's head list. fit4Cross2 may later drop the
        // second row.
        dataHeadListNew.add(dataHeadInOneList);
        dataHeadListNew.add(dataHeadInSecondList);
        dataSet.setDataHeadList(dataHeadListNew);
        // Totals are filled into the merged rows before the lists are stored back in the data set.
        if(cfg.isCrossColumnReport()){
            countCrossColumn(cfg,dataListNew,dataObjectListNew,cfg.getReportHeadCfg().getNoCrossColumns().size(), crossList.size(), dataHeadInOneList);
        }
        dataSet.setDataList(dataListNew);
        dataSet.setDataObjectList(dataObjectListNew);
    }


    /**
     * Adds one cross block head (col span = number of cross-shown columns) to the first head row,
     * and one sub-head per cross-shown column to the second. Example: 2 shown columns give one
     * head of span 2 and two sub-heads.
     */
    private void setDataHeadInList(List<DataHead> dataHeadInOneList, List<DataHead> dataHeadInSecondList, ReportCfg cfg, String title, DataObject dataObject){
        // 交叉项目表头第一行数据（可能包含多个统计字段）
        DataHead dataHeadNew = new DataHead();
        dataHeadNew.setColSpan(cfg.filterShowDataAsCrossList().size());//统计字段数量
        dataHeadNew.setRowSpan(1);
        // 交叉项有几个值就有几个大列
        dataHeadNew.setTitle(title);
        if(null != dataObject){
            dataHeadNew.setDataObject(dataObject);
        }
        dataHeadInOneList.add(dataHeadNew);//表头第一行：拓展类型字段+（统计）指标字段
        // 交叉项目表头第二行指标列
        for(ColumnCfg cc : cfg.filterShowDataAsCrossList()){
            DataHead dataHeadSecondNew = new DataHead();//统计字段
            dataHeadSecondNew.setColSpan(1);
            dataHeadSecondNew.setRowSpan(1);
            dataHeadSecondNew.setTitle(cc.getTitle());
            dataHeadInSecondList.add(dataHeadSecondNew);
        }
    }

    /**
     * Adds the total blocks of a cross column report to every merged row. The merged row's cross
     * blocks start at dataColumnIndex, the number of non-cross columns. Each block holds
     * onlyShowDataSize cells, one per cross value, and the total blocks follow the cross value
     * blocks.
     */
    private void countCrossColumn(ReportCfg cfg,List<List<String>> dataListNew,
            List<List<DataObject>> dataObjectListNew,int dataColumnIndex,int onlyCrossDataSize,List<DataHead> dataHeadInOneList){
        int onlyShowDataSize = cfg.filterShowDataAsCrossList().size();//统计字段
        // Index into the first head row of the first total head, because that row lists the
        // non-cross heads first, then one head per cross value.
        int oneCrossIndex = dataColumnIndex + onlyCrossDataSize;//交叉字段第一列索引
        // End of the cross value cells. Example: 2 non-cross, 3 cross values, 2 shown columns: the
        // first total head is at 5, and cross cells run from 2 to 7.
        int headAndDataSize = dataColumnIndex+onlyShowDataSize*onlyCrossDataSize;//统计字段X交叉枚举项
        for(int h=0;h<dataObjectListNew.size();h++){//计算合计列，
            List<DataObject> dataObjList = dataObjectListNew.get(h);
            for(int i=oneCrossIndex;i<dataHeadInOneList.size();i++){
                int numCountCross = i - oneCrossIndex;
                DataHead dataHead=dataHeadInOneList.get(i);
                ColumnCfg cc = cfg.getColumnCfg(dataHead.getTitle());
                // The format comes from the DataObject that fit4Cross attached to each total head.
                DecimalFormat df = new DecimalFormat(dataHead.getDataObject().getFormat());//遍历交叉字段第一行
                // Start of this total block in the merged row. Example: 2 + (3 + 0) × 2 = 8, so
                // the first total block fills cells 8 and 9.
                int dataCrossIndex = dataColumnIndex + (onlyCrossDataSize + numCountCross) * onlyShowDataSize;
                for(int j=dataCrossIndex;j<dataCrossIndex+onlyShowDataSize;j++){
                    boolean isAllNull = true;//该合并列是否全为空，合计列只要一个非空，就进行计算合计值
                    List<BigDecimal> rowList = new ArrayList<BigDecimal>();
                    int numFieldIndex = j - dataCrossIndex;
                    // Collects the same shown column from every cross block. Example: cell 8 sums
                    // cells 2, 4 and 6, and cell 9 sums cells 3, 5 and 7. Empty cells count as
                    // 0.0, and a non-numeric value makes new BigDecimal throw.
                    for (int k = dataColumnIndex + numFieldIndex; k < headAndDataSize; k += onlyShowDataSize) {
                        String value = "0.0";//默认值
                        if (!StringUtil.checkNull(dataObjList.get(k).getValue())) {
                            value = dataObjList.get(k).getValue();
                            isAllNull = false;
                        }
                        rowList.add(new BigDecimal(value));
                    }
                    BigDecimal countResult =new BigDecimal("0");
                    // When every collected cell is empty, the total is 0 and ReportCountUtils is
                    // not called.
                    if(!isAllNull){
                        countResult = ReportCountUtils.countCrossColumn(rowList, cc);
                    }
                    // The total goes both into the string row and into the object cell, with
                    // value, formatted display and format.
                    dataListNew.get(h).set(j, countResult.toString());
                    dataObjList.get(j).setValue(countResult.toString());
                    dataObjList.get(j).setDisplay(df.format(countResult));
                    dataObjList.get(j).setFormat(dataHead.getDataObject().getFormat());
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private DataSet fit4DataCompute(DataSet dataSet, ReportCfg cfg){
    	if (dataSet==null) {
			return null;
		}
        for(SumDataCfg sdc : cfg.getSumDataList()){
            if(SumTypeEnum.row.getValue().equals(sdc.getSumType()) || "".equals(sdc.getSumType())){//行统计
                int groupIndex = -1;
                List<ColumnCfg> ccList = cfg.getReportHeadCfg().getHeadList();
                String tableCode = sdc.getTableCode();
                String code = sdc.getCode();
                ColumnCfg groupColumn = null;
                // The group column is a head column matched on both table code and code. Without a
                // match groupIndex stays -1 and only a grand total row is added.
                if(!StringUtil.checkNull(tableCode) && !StringUtil.checkNull(code)){
                    for(int i = 0; i < ccList.size(); i++){
                        ColumnCfg cc = ccList.get(i);
                        if(cc.getTableCode().equals(tableCode) && cc.getCode().equals(code)){
                            groupColumn = cc;
                            break;
                        }
                    }
                }
                List<Integer> columnNum = new ArrayList<Integer>();
                List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
                // With no object rows this returns null and any remaining sum configs are skipped.
                if(dataSetList==null || dataSetList.size() == 0){
                    return null;
                }
                List<DataObject> firstRow = dataSetList.get(0); // 第一行数据
                // 分组字段索引
                for(int in = 0; in < firstRow.size(); in++){
                    DataObject columnObj = firstRow.get(in);
                    if(groupColumn!=null && columnObj.getTitle().equals(groupColumn.getTitle())){
                        groupIndex = in;
                        break;
                    }
                }
                // 需要统计的字段索引
                List<ColumnCfg> reportColumnList = sdc.getReportColumnList();
                for(int k = 0; k < reportColumnList.size(); k++){
                    ColumnCfg column = reportColumnList.get(k);
                    for(int j = 0;j < firstRow.size(); j ++){
                        if(column.getTitle().equals(firstRow.get(j).getTitle())){
                            columnNum.add(j);
                        }
                    }
                }
                fit4DataCompute(dataSet, sdc, groupIndex, columnNum);
            }
        }
        return dataSet;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private DataSet fit4DataCompute(DataSet dataSet, SumDataCfg sdg, int groupIndex, List<Integer> columnNum) {
    	if (dataSet==null) {
			return null;
		}
        List<List<DataObject>> dataSetList = dataSet.getDataObjectList(); // 要统计的数据列表
        List<List<DataObject>> newDataSetList = new ArrayList<List<DataObject>>(); // 新的需要统计的数据列表
        List<Integer> rowNum = new ArrayList<Integer>(); // 需要进行统计的行号
        String display = ""; // 小计用到的列字段
        List<DataObject> sumLastObjectList = new ArrayList<DataObject>(); // 总计结果
        List<ColumnCfg> allColumnList = sdg.getReportColumnList();
        for(int i = 0; i < dataSetList.size(); i++){ // 遍历所有数据列表
		    List<DataObject> rowObjectList = dataSetList.get(i); // 获取某一行数据
		    List<DataObject> sumObjectList = new ArrayList<DataObject>(); // 初始化新的需要统计的数据列表
		    for(int j = 0; j < rowObjectList.size(); j++){ // 循环遍历一行所有字段
                String title = rowObjectList.get(j).getTitle(); // 获取当前字段名
                // Subtotal rows start as blank cells of type "add", one per column of the source
                // row, and carry the source titles.
                DataObject sumCellObject = new DataObject("", "add"); // 初始化新的单元格统计部分内容，type为add，代表统计数据单元格内容
                sumCellObject.setTitle(title);
                sumObjectList.add(sumCellObject); // 新的列表添加进新的统计列表
                // The first row also creates the grand total row template of blank "add" cells,
                // sized to the first row.
                if(i == 0){
                    DataObject lastCellObject = new DataObject("", "add"); // 初始化新的总计单元格内容
                    sumCellObject.setTitle(title);
                    sumLastObjectList.add(lastCellObject); // 新的总计列表添加进新的统计列表
                }
		    }
		    if(groupIndex != -1){
    		    newDataSetList.add(rowObjectList); // 当前字段数据列表加入到新的统计列表中
    		    display = rowObjectList.get(groupIndex).getDisplay(); // 获取要按照哪个字段统计的字段值
    		    String nextDisplay = "";
    		    if(i < dataSetList.size()-1){
    		    	nextDisplay = dataSetList.get(i+1).get(groupIndex).getDisplay(); // 预先获取下一行的字段值
    		    }
    		    // A subtotal row is added when the next row's group display differs, or after the
    		    // last row. Its group cell holds the group display until the label is set later.
    		    if(!display.equals(nextDisplay) || dataSetList.size() == i + 1){ // 当值不相同，结束一次循环，计算再添加行
    		    	sumObjectList.set(groupIndex, new DataObject(display, "add")); // 设置统计的数据列表指定位置的数据及统计类型
    		    	newDataSetList.add(sumObjectList); // 获取的数据添加到新的列表集合中
    		    	rowNum.add(newDataSetList.size()); // 新统计的行累加
    		    }
		    }
		    // The total label is the localized "total" text, followed by the calc title for every
		    // calc type except sum.
		    String lastName = ResourceUtil.getString("report.reportDesign.total"); // 总计
		    if(!CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sdg.getCalcType())){
                lastName += " " + getComputeTitle(sdg.getCalcType());
		    }
		    DataObject lastDataObject = new DataObject(lastName, "add");
		    lastDataObject.setValue(lastName);
		    sumLastObjectList.set(0, lastDataObject); // 总计名称设置在第一列
		    // For each cell whose title matches a statistic column, the running total at the same
		    // position is updated. The break keeps each cell from being counted twice when titles
		    // repeat.
		    for(int objIndex = 0; objIndex < rowObjectList.size(); objIndex++){ // 遍历所有的对象集合
    		    DataObject obj = rowObjectList.get(objIndex); // 获取当前对象
    		    DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat()); // 获取其数据格式化对象
    		    for(ColumnCfg cc : allColumnList){ // 遍历所有统计字段
        		    DataObject sumObject = new DataObject("", "add"); // 初始化统计对象
        		    sumObject.setFormat(obj.getFormat()); // 设置数据格式化
        		    sumObject.setTitle(cc.getTitle()); // 设置字段名
        		    if(!cc.getTitle().equals(obj.getTitle())){ // 字段名不相同直接不作统计
			            continue;
        		    }
    			    // 总计部分
        		    BigDecimal originalDecimal = ReportUtils.getDecimalByDefaultZero(sumLastObjectList.get(objIndex).getValue()); // 总计部分数据
        		    // Sum and avg accumulate here, and avg is divided once after the loop. Count
        		    // takes the number of rows. Max and min are seeded from the first row.
        		    if(CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sdg.getCalcType()) || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sdg.getCalcType())){ // 当是求和或者平均时，获取数据并相加处理
        		    	BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue()); // 数据统计的值
        		    	originalDecimal = originalDecimal.add(addDecimal); // 添加统计数据
        		    }
        		    else if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(sdg.getCalcType())){ // 当是计数时，获取总行数
        		    	sumObject.setFormat("##0");
        		    	originalDecimal = new BigDecimal(dataSetList.size()); // 计数时取总行数
        		    }
        		    else if(CalcOperatorEnum.max.getValue().equalsIgnoreCase(sdg.getCalcType())){ // 当是最大时，与统计值比较
        		    	if(i==0){ // 第一次特殊处理
        		    		originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
        		    	}
        		    	BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue()); // 获取某一列的值
        		    	if(originalDecimal.compareTo(objDecimal) == -1){
        		    		originalDecimal = objDecimal;
        		    	}
        		    }
        		    else if(CalcOperatorEnum.min.getValue().equalsIgnoreCase(sdg.getCalcType())){
        		    	if(i==0){ // 第一次处理
        		    		originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
        		    	}
        		    	BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue()); // 获取某一列的值
        		    	if(originalDecimal.compareTo(objDecimal) == 1){
        		    		originalDecimal = objDecimal;
        		    	}
        		    }
		        // Count totals are shown unformatted. Columns with a code use the cell's number
		        // format, and others show the plain value.
		        if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(sdg.getCalcType())){ // 计数计算交叉数据时
		        	sumObject.setValue(originalDecimal.toString());
		        	sumObject.setDisplay(originalDecimal.toString());
		        }else if(!StringUtil.checkNull(cc.getCode())){ // 当为数值型和百分数除外
			        sumObject.setValue(originalDecimal.toString());
			        sumObject.setDisplay(df.format(originalDecimal));
		        }else{ // 其他类型
	                sumObject.setValue(originalDecimal.toString());
	                sumObject.setDisplay(originalDecimal.toString());
		        }
		        sumObject.setTitle(obj.getTitle());
		        sumLastObjectList.set(objIndex, sumObject);
		        break;
    		    }
		    }
		}

	    // 设置平均数量，只进行除法运算一次
	    if(CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sdg.getCalcType())){ // 平均值
		    for(int objIndex = 0; objIndex < sumLastObjectList.size(); objIndex++){
                DataObject obj = sumLastObjectList.get(objIndex);
                DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat());
                df.setRoundingMode(RoundingMode.HALF_UP);
                for(ColumnCfg cc : allColumnList){
                	if(!cc.getTitle().equals(obj.getTitle())){ // 字段名不相同直接跳过
				        continue;
                	}
                    DataObject sumObject = new DataObject("", "add");
                    sumObject.setTitle(cc.getTitle());
                    sumObject.setFormat(obj.getFormat());
                    BigDecimal valueDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                    if(!"0".equals(valueDecimal.toString())){
                        BigDecimal avg = null;
                        BigDecimal sizeDecimal = new BigDecimal(dataSetList.size());
                        if(valueDecimal.divideAndRemainder(sizeDecimal)[1].signum()==0){
                            avg = new BigDecimal(valueDecimal.doubleValue()/sizeDecimal.doubleValue());
                        }else {
                            avg = valueDecimal.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
                        }
                        sumObject.setValue(avg.toString());
                        sumObject.setDisplay(df.format(avg));
                    }else {
                        sumObject.setValue("0");
                        sumObject.setDisplay(df.format(valueDecimal));
                    }
                    sumLastObjectList.set(objIndex, sumObject);
                    break;
                }
		    }
	    }

        // Each statistic column's per-group values are placed into every subtotal row. After the
        // last column the group cell becomes the label: the group display followed by the calc
        // title, or the localized "empty" text for a blank group.
        if(groupIndex != -1){ // 设置了分组字段
            String title = getComputeTitle(sdg.getCalcType()); // 获取其统计名称，只在最后一次设置
            for(int i = 0; i < columnNum.size(); i++){
	            int col = columnNum.get(i); // 拿到当前指定列
	            // Groups are keyed by display value across all rows, so rows of one group that are
	            // not adjacent still add into one subtotal.
	            Map<String, DataObject> mapDataSet = getGroupDataSet(groupIndex, col, dataSetList, sdg.getCalcType()); // 将分组字段为key的map返回，相同的字段数据进行统计
	            for(Integer row : rowNum){ // 遍历所有的统计行数
		            int index = row - 1; // 拿到真实的行数索引
		            List<DataObject> sumObjectList = newDataSetList.get(index); // 获取需要统计的行数据
		            display = sumObjectList.get(groupIndex).getDisplay(); // 拿到需要统计的字段分组值
		            sumObjectList.set(col, mapDataSet.get(display)); // 拿到统计的列统计数据
		            if(i == columnNum.size() - 1){
			            String show = display + " " + title;
			            if(StringUtil.checkNull(display.trim())){ // 当为空时，显示空
			            	show = ResourceUtil.getString("report.reportDesign.empty") + " " + title;
			            }
			            DataObject sumObject = new DataObject(show, "add"); // 初始化统计对象
		                sumObject.setValue(show);
		                sumObjectList.set(groupIndex, sumObject);
		            }
		            newDataSetList.set(index, sumObjectList); // 返回统计后的值
	            }
            }
        }
        
        // Without grouping the total row is appended to the existing object list. With grouping it
        // follows the list that holds the subtotal rows.
        if(groupIndex == -1){ // 不需要分组，直接在后面添加一行数据
        	dataSetList.add(sumLastObjectList);
        	dataSet.setDataObjectList(dataSetList);
        }
        else{ // 按照分组后再最后添加
            newDataSetList.add(sumLastObjectList);
            dataSet.setDataObjectList(newDataSetList);
        }
        return dataSet;
    }

    /**
     * 每次对应一个指标计算后产生的小计及总计名称
     */
    private String getComputeTitle(String calcType) {
        // Maps a calc type to its localized subtotal label, ignoring case. A null or unknown type
        // gives "".
        String title = "";
        if(CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType)){
            title = ResourceUtil.getString("report.reportDesign.summarizing");
        }
        else if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)){
            title = ResourceUtil.getString("report.reportDesign.count");
        }
        else if(CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)){
            title = ResourceUtil.getString("report.reportDesign.avg");
        }
        else if(CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)){
            title = ResourceUtil.getString("report.reportDesign.max");
        }
        else if(CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)){
            title = ResourceUtil.getString("report.reportDesign.min");
        } else {
        	title = "";
        }
        return title;
    }

    /**
     * 获取某一列按照某一值为统计条件的map数据集
     * @param index
     * @param columnIndex
     * @param dataSetList
     * @param calcType
     * @return
     */
    private Map<String, DataObject> getGroupDataSet(int index, int columnIndex, List<List<DataObject>> dataSetList, String calcType) {
        // Buckets a column's cells by the display of the group column, then reduces each bucket
        // with the calc type. A HashMap is used, so no group order is kept.
        List<DataObject> sumObjectList = new ArrayList<DataObject>(); // 分组统计总的后的单元格
        Map<String, List<DataObject>> groupMap = new HashMap<String, List<DataObject>>(); // 分组统计后的原始单元格
        Map<String, DataObject> groupValueMap = new HashMap<String, DataObject>(); // 分组统计后的对象
        for(int i = 0; i < dataSetList.size(); i++){ // 遍历所有的数据
    	    List<DataObject> rowObjectList = dataSetList.get(i); // 获取一行数据集
    	    String display = rowObjectList.get(index).getDisplay();
    	    DataObject columnObj = rowObjectList.get(columnIndex);
    	    sumObjectList = groupMap.get(display);
    	    if(sumObjectList == null){
    		sumObjectList = new ArrayList<DataObject>();
    	    }
    	    sumObjectList.add(columnObj);
    	    groupMap.put(display, sumObjectList);
        }
        Iterator<Map.Entry<String, List<DataObject>>> iter = groupMap.entrySet().iterator();
        while(iter.hasNext()){
    	    Map.Entry<String, List<DataObject>> entry = iter.next();
    	    String key = entry.getKey();
    	    List<DataObject> data = entry.getValue();
    	    DataObject newData = new DataObject();
    	    newData.setFormat(data.get(0).getFormat());
    	    newData.setTitle(data.get(0).getTitle());
    	    DecimalFormat df = new DecimalFormat(StringUtil.checkNull(data.get(0).getFormat()) ? "##0" : data.get(0).getFormat());
    	    df.setRoundingMode(RoundingMode.HALF_UP);
    	    // Sum and avg add every cell into newData. Avg then divides by the bucket size,
    	    // exactly when there is no remainder, otherwise to 2 places half up. Example: a bucket
    	    // of 4, 6 and 5 gives 15 / 3 = 5.
    	    if(CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType) || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)){
		        for(DataObject dObj : data){
		        	BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
		    	    BigDecimal newDataValue = ReportUtils.getDecimalByDefaultZero(newData.getValue());
		    	    BigDecimal result = newDataValue.add(addDecimal);
		    	    newData.setValue(result.toString());
		    	    newData.setDisplay(df.format(result));
		        }
		        if(CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)){ // 当平均值时，需要再做除法运算
		    	    BigDecimal result = ReportUtils.getDecimalByDefaultZero(newData.getValue());
		    	    if(!"0".equals(result.toString())){
		    	    	BigDecimal avg = null;
		    		    BigDecimal sizeDecimal = new BigDecimal(data.size());
                        if(result.divideAndRemainder(sizeDecimal)[1].signum()==0){
                            avg = new BigDecimal(result.doubleValue()/sizeDecimal.doubleValue());
                        }else {
                            avg = result.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
                        }
		    		newData.setValue(avg.toString());
			    	newData.setDisplay(df.format(avg));
		    	    }else {
		    	        newData.setValue("0");
		    	        newData.setDisplay(df.format(result));
		    	    }
		        }
    	    }
    	    else if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)){
    		newData.setValue(data.size() + "");
    		newData.setDisplay(data.size() + "");
    	    }
    	    else if(CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)){
    	    	BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
    		    for(DataObject dObj : data){
    		    	BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
    		    	if(v2.compareTo(v1) == 1){
    		    		v1 = v2;
    		    	}
    		    }
    		    newData.setValue(v1.toString());
    		    newData.setDisplay(df.format(v1));
    	    }
    	    else if(CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)){
    	    	BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
    		    for(DataObject dObj : data){
    		    	BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
    		    	if(v2.compareTo(v1) == -1){
    		    	    v1 = v2;
    		    	}
    		    }
    		    newData.setValue(v1.toString());
    		    newData.setDisplay(df.format(v1));
    	    }
    	    // A calc type that matches none of the branches leaves only the format and title set
    	    // on the group's object.
    	    groupValueMap.put(key, newData);
        }
        return groupValueMap;
    }

    @SuppressWarnings("rawtypes")
    private List<ColumnCfg> getColumnCfgByCalcTypeFromSumData(SumDataCfg sdg, boolean isAll){
        // With isAll the config's own column list is returned, not a copy. Otherwise the columns
        // whose calc type equals the config's are kept, which needs a non-null config calc type.
        List<ColumnCfg> columnList = new ArrayList<ColumnCfg>();
        String calcType = sdg.getCalcType();
        List<ColumnCfg> reportColumnList = sdg.getReportColumnList();
        if(isAll){
    	    return reportColumnList;
        }
        for(ColumnCfg cc : reportColumnList){
            if(calcType.equals(cc.getCalcType())){
            	columnList.add(cc);	
            }
        }
        return columnList;
    }

    /**
     * 填充表头数据，1个统计配置项
     *
     * @param dataSet
     * @param reportCfg
     */
    private void fit4Cross2(DataSet dataSet, ReportCfg reportCfg) throws BusinessException {
        // Only for a single cross-shown column: the first head row becomes the only head row,
        // since one shown column needs no sub-head row.
        if (reportCfg.filterShowDataAsCrossList().size() == 1) {
            List<DataHead> dataHeadInOneList = dataSet.getDataHeadList().get(0); // 交叉项目表头第一行数据
            //重置dataSet，非交叉项表头、记录不变
            List<List<String>> dataList = dataSet.getDataList();
            List<List<DataObject>> dataObjectList = dataSet.getDataObjectList();
            // Heads set to span both rows by fit4Cross now span one row, because the second row is
            // removed below.
            for (DataHead dataHead : dataHeadInOneList) {
                dataHead.setRowSpan(1);
            }
            // With one head column, a head is inserted at the front. The shown column's title
            // becomes the leading cell of the first data row only, in both the string and the
            // object lists.
            if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
                // 构造head
                DataHead dataHead = new DataHead();
                dataHead.setTitle(reportCfg.getReportHeadCfg().getHeadList().get(0).getTitle());
                dataHead.setColSpan(1);
                dataHead.setRowSpan(1);
                dataHeadInOneList.add(0, dataHead);
                //补充数据表头列
                if (dataList.size() > 0) {
                    dataList.get(0).add(0, reportCfg.getShowDataList().get(0).getTitle());
                    dataObjectList.get(0).add(0, new DataObject(reportCfg.getShowDataList().get(0).getTitle()));
                }
            }
            //重置head
            dataSet.getDataHeadList().remove(1);
        }
    }

    /**
     * 表头合并处理
     *
     * @param dataSet
     */
    private void mergeTitle(DataSet dataSet, ReportCfg reportCfg){
        // Builds a two-row head when any head or filtered show column has a parent title. Columns
        // with a parent take one cell in each row, and the others span both rows.
        boolean hasParentTitle=false;
        List<List<DataHead>> dataHeadList = dataSet.getDataHeadList();
        //判断是否有父表头,若有重置表头为两行
        for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
            if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                hasParentTitle=true;
                break;
            }
        }
        for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
            if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                hasParentTitle=true;
                break;
            }
        }
        if(hasParentTitle){
            List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();//表头两行列表
            List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();//表头第一行
            List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();//表头第二行

            //重置表头
            //表头第一行数据
            for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
                if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                    DataHead dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(1);
                    dataHeadNew.setTitle(columnCfg.getParentTitle());
                    dataHeadInOneList.add(dataHeadNew);
                    //表头第二行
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
            for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
                if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                    DataHead dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(1);
                    dataHeadNew.setTitle(columnCfg.getParentTitle());
                    dataHeadInOneList.add(dataHeadNew);
                    //第二行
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

            // Runs of one-row parent heads with the same title merge into the first of the run by
            // raising its col span. Two-row heads are skipped without resetting preDataHead, so
            // the same parent title on both sides of one still merges.
            List<DataHead> dataHeadInOneListRemoved = new ArrayList<DataHead>();
            DataHead preDataHead = null;
            for(DataHead dataHead : dataHeadInOneList) {
                if(dataHead.getRowSpan()==1){
                    if(preDataHead==null){
                        preDataHead=dataHead;
                        continue;
                    }
                    if(dataHead.getTitle().equals(preDataHead.getTitle())){
                        preDataHead.setColSpan(preDataHead.getColSpan()+1);
                        dataHeadInOneListRemoved.add(dataHead);
                    }else {
                        preDataHead=dataHead;
                    }
                }
            }
            dataHeadInOneList.removeAll(dataHeadInOneListRemoved);
            dataHeadListNew.add(dataHeadInOneList);
            dataHeadListNew.add(dataHeadInSecondList);
            dataSet.setDataHeadList(dataHeadListNew);
        }

    }
    /**
     * Chart manager used by bindChartData to build the concrete charts.
     */
    public void setAnyChartManager(ChartManager anyChartManager) {
        this.anyChartManager = anyChartManager;
    }

    /**
     * Renderer used by bindChartData to turn each chart BO into a ChartVo.
     */
    public void setChartRender(ChartRender chartRender) {
        this.chartRender = chartRender;
    }

    /**
     * Form cache used by bindChartData and fit4Cross to resolve form ids from table config names.
     */
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }
}
