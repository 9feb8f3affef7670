/*
 * Turns a query result DataSet into the chart list and table data of a Report. bindData decides
 * the order of the two halves: for a cross report with one data column the table is reshaped
 * first, so the charts read the pivoted columns; an "oldchart" report takes its charts ready-made
 * from the DataSet; otherwise charts are built before the table is changed. bindReportData runs
 * fit4Cross (pivot), fit4DataCompute (summary rows) and then fit4Cross2 or mergeTitle (header
 * rows), and each step replaces or edits the DataSet's lists in place. The two managers injected
 * through the setters are the only shared state.
 */
package com.rentedex.ctp.report.bind.manager;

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

public class BindManagerImpl implements BindManager {

    /** 日志记录器. */
    private static final Log log = LogFactory.getLog(BindManagerImpl.class);
    /**
     * Builds the concrete chart objects from the generic Chart filled in by bindChartData. It must
     * be injected before any chart with data is bound.
     */
    private ChartManager anyChartManager;
    /**
     * Looks up form definitions by a numeric id parsed from a table configuration's name. Both the
     * chart and the pivot code use it to read the field input and format types.
     */
    private FormCacheManager formCacheManager;

    /**
     * Passes null as the chart names, which bindChartData treats as matching every chart
     * configuration. The charts are built before bindReportData pivots the data or adds summary
     * rows, so they see the original rows.
     */
    @Override
    public void bindData(Report report, DataSet dataSet) throws BusinessException {
        bindChartData(report, dataSet, (String[]) null);
        bindReportData(report, dataSet);
    }

    @Override
    public void bindData(Report report, DataSet dataSet, String ... chartName) throws BusinessException {
        // Only the first chart configuration's type decides this flag.
        boolean isOldPerformance = false;
        if (report.getReportCfg().getChartCfgList().size() > 0) {
        	if ("oldchart".equals(report.getReportCfg().getChartCfgList().get(0).getType()))
        		isOldPerformance = true;
        }
        // In this branch the table is bound first, so dataSet already holds the pivoted head rows
        // and rows when bindChartData runs. The index logic for cross reports in bindChartData
        // counts on that layout.
        if (report.getReportCfg().getReportHeadCfg().isAcrossReport()
                && report.getReportCfg().getShowDataList().size() == 1) {
            bindReportData(report, dataSet);
            bindChartData(report, dataSet, chartName);
        } else if (isOldPerformance) {
        	// The charts were already built into the DataSet, so they are moved to the report and
        	// cleared from the DataSet. Only the table half runs.
        	report.setChartList(dataSet.getCharList());
        	dataSet.setCharList(null);
            bindReportData(report, dataSet);
        } else {
            bindChartData(report, dataSet, chartName);
            bindReportData(report, dataSet);
        }
    }

    /**
     * Does nothing, so callers that want charts must use the overload that takes chart names.
     */
    @Override
    public void bindChartData(Report report, DataSet dataSet) throws BusinessException {

    }

    @Override
    public void bindChartData(Report report, DataSet dataSet, String... chartName) throws BusinessException {
        // With no data rows, each chart configuration gets one AnyChart with its name, its title
        // and an empty series list. The chartName filter is not applied on this path.
        if (CollectionUtils.isEmpty(dataSet.getDataList())) {
            // 数据集为空时，为图表准备初始数据
            List<Chart> chartList = new ArrayList<Chart>(report.getReportCfg().getChartCfgList().size());
            Chart chart = null;
            for (ChartCfg chartCfg : report.getReportCfg().getChartCfgList()) {
                chart = new AnyChart();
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
        // When the query has tables, the first table's name is parsed with Long.valueOf as a form
        // id, and a non-numeric name throws NumberFormatException. That form later supplies the
        // format type of each value cell.
        if (reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().size() != 0) {
        	isPerformance = true;
        	formBean = this.formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName()));
        }

        // Maps each column title to its code, head columns first and show columns second. A show
        // column with the same title as a head column overwrites that entry.
        List<ColumnCfg> colList = new ArrayList<ColumnCfg>();
        colList.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
        colList.addAll(report.getReportCfg().getShowDataList());

        Map<String,String> map = new HashMap<String,String>();
        for(ColumnCfg col : colList){
        	map.put(col.getTitle(), col.getCode());
        }

        for (ChartCfg chartCfg : reportCfg.getChartCfgList()) {
            boolean isMatchChartName = false;
            // A null chartName array or a configuration without a name always matches. Otherwise
            // the configuration name must equal one of the given names exactly.
            if (chartName == null || StringUtil.checkNull(chartCfg.getName())) {
                isMatchChartName = true;
            } else {
                for (String chatNameSingle : chartName) {
                    if (chatNameSingle.equals(chartCfg.getName())) {
                        isMatchChartName = true;
                        break;
                    }
                }
            }
            if (!isMatchChartName) {
                continue;
            }

            Chart chart = new Chart();
            chart.setName(chartCfg.getName());
            chart.setTitle(chartCfg.getTitle());

            List<String> seriesNames = new ArrayList<String>();
            List<Integer> chartHeadIndexs = new ArrayList<Integer>();

            // 被排除的序号，对应数据列中不输出的位置
            Integer exclude = null;

            // 获取头列中需要显示的列
            int chartHeadIndex = 0;
            // For each chart head column this records the position of the first report head column
            // with the same title. For example, with head columns [Dept, Region] and chart head
            // [Region] the list is [1]. A chart head title with no match adds nothing.
            for (ColumnCfg chartHead : chartCfg.getReportHeadList()) {
                chartHeadIndex = 0;
                for (ColumnCfg reportHead : reportHeadCfg.getHeadList()) {
                    if (chartHead.getTitle().equals(reportHead.getTitle())) {
                        chartHeadIndexs.add(chartHeadIndex);
                        break;
                    }
                    chartHeadIndex++;
                }
            }

            // 分组字段
            String excludeProperty = null;

            // X轴序列名称
            int rowIndex = -1;
            // Builds one series name per data row by joining the selected head cells with "/". For
            // example, head cells Sales and East give "Sales/East".
            for (List<String> datasIn : dataSet.getDataList()) {
                rowIndex++;
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Integer chartHeadIndex_ : chartHeadIndexs) {
                    chartHeadIndex = chartHeadIndex_.intValue();

                    // i counts positions in chartHeadIndexs and is used to read the chart head
                    // column at the same position. A non-empty "exclude" property replaces the
                    // saved value, and that value is kept across rows because it is declared
                    // outside the row loop.
                    String excludeProperty_ = chartCfg.getReportHeadList().get(i).getProperties().getProperty("exclude");
                    if (!StringUtil.checkNull(excludeProperty_)) {
                        excludeProperty = excludeProperty_;
                    }

                    // With a dateFormat property, the cell is parsed as a standard 19-character
                    // date-time and reformatted. If parsing or formatting throws, the raw cell
                    // text is used instead.
                    if (chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat") != null) {
                        String dateFormat = chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat");
                        try {
                            sb.append(DateUtil.getDate(DateUtil.getByStandard19DateAndTime(datasIn.get(chartHeadIndex)), dateFormat)
                            		+ "/");
                        } catch (Exception e) {
                            sb.append(datasIn.get(chartHeadIndex) + "/");
                        }
                    } else {
                        sb.append(datasIn.get(chartHeadIndex) + "/");
                    }
                    i++;
                }

                String x = null;
                // 图表序列名称，将最后一个"/"去掉
                if (sb.toString().endsWith("/")) {
                    // Drops only the final separator, so "Sales/East/" becomes "Sales/East". When
                    // no head column matched, the name is the empty string.
                    x = sb.substring(0, sb.lastIndexOf("/"));
                } else {
                    x = sb.toString();
                }
                // 被排除的分组值不作为序列名称
                if (x.equals(excludeProperty)) {
                    // exclude keeps only the index of the latest row whose name equals the exclude
                    // value. The value loop and the URL loop below each skip that single index.
                    exclude = rowIndex;
                } else {
                    // Series names are escaped with XML entities, as are the index names and
                    // values below.
                    seriesNames.add(StringEscapeUtils.escapeXml(x));
                }
            }
            chart.setSeriesNames(seriesNames);

            // Y轴数据名称
            List<String> indexNames = new ArrayList<String>();
            List<Integer> chartColumnIndexs = new ArrayList<Integer>();
            // For a cross report with one show column, the chart takes its values from every
            // pivoted column when its first column has that show column's title. With a single
            // head column, fit4Cross2 has put an extra head cell at position 0, so the scan starts
            // at 1. Otherwise it starts after the fixed columns: 2 fixed columns and 3 cross
            // values give indexes 2, 3 and 4.
            if (reportCfg.getReportHeadCfg().isAcrossReport() && reportCfg.getShowDataList().size() == 1) {
                if (reportCfg.getShowDataList().get(0).getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())) {
                    if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
                        for (int i = 1; i < dataSet.getDataHeadList().get(0).size(); i++) {
                            chartColumnIndexs.add(i);
                        }
                    } else {
                        for (int i = reportCfg.getReportHeadCfg().getNoCrossColumns().size(); i < dataSet.getDataHeadList().get(0).size(); i++) {
                            chartColumnIndexs.add(i);
                        }

                    }
                }

            } else {
                int chartColumnIndex = 0;
                for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
                    // Show columns follow the head columns in each data row, so the index starts
                    // at the head count. For example, with 2 head columns and show columns
                    // [Amount, Qty], a chart column titled Qty maps to 3.
                    chartColumnIndex = reportCfg.getReportHeadCfg().getHeadList().size();

                    for (ColumnCfg reportColumn : reportCfg.getShowDataList()) {
                        if (chartColumn.getTitle().equals(reportColumn.getTitle())) {
                            chartColumnIndexs.add(chartColumnIndex);
                            break;
                        }
                        chartColumnIndex++;
                    }
                }
            }

            // Adds one index name per selected column for each head row, taking the title of the
            // head cell at that position.
            for (List<DataHead> dataHeads : dataSet.getDataHeadList()) {
                for (Integer chartColumnIndex_ : chartColumnIndexs) {
                    int chartColumnIndex = chartColumnIndex_.intValue();
                    indexNames.add(StringEscapeUtils.escapeXml(dataHeads.get(chartColumnIndex).getTitle()));
                }
            }

            List<List<DataObject>> dataObjList = new ArrayList<List<DataObject>>();
            // Keeps only the rows whose first cell does not have type "add", which is the type
            // given to the summary cells created in fit4DataCompute. j in the loops below is then
            // used for both dataSet.getDataList() and this filtered list.
            for (List<DataObject> objList : dataSet.getDataObjectList()) {
            	// 过滤掉统计时新增的行
            	if(!"add".equals(objList.get(0).getType())){
            		dataObjList.add(objList);
            	}
            }

            for (int j = 0;j<dataSet.getDataList().size();j++) {
            	if (exclude != null && exclude.equals(j)) continue;
            	List<String> datas = dataSet.getDataList().get(j);//获取当前行显示数据顺序值
                List<String> chartDatas = new ArrayList<String>();//创建一个当前行列表
                for (int i=0 ;i<chartColumnIndexs.size();i++) {
                	if (exclude == null || !exclude.equals(j)) {
                		// The form field is found through the cell's title, then the title-to-code
                		// map, then the field name. Without a form, fieldBean stays null and the
                		// raw value is always used.
                		if(isPerformance){
                			fieldBean = formBean.getFieldBeanByName(map.get(dataObjList.get(j).get(chartColumnIndexs.get(i)).getTitle()));
                		}
                		// 天数类格式使用原始值，其他格式使用显示数据
                		String str = dataObjList.get(j).get(chartColumnIndexs.get(i)).getValue();
                		// An empty or null raw value, or a cell with no form field, is passed
                		// through as it is, escaped.
                		if("".equals(str) || null == str || null == fieldBean){
                			chartDatas.add(StringEscapeUtils.escapeXml(str));
                		}else{
                			if("dd".equals(fieldBean.getFormatType()) || "wdd".equals(fieldBean.getFormatType())
                				|| "dd-hh-mm".equals(fieldBean.getFormatType()) || "work-dd-hh-mm".equals(fieldBean.getFormatType())){
                				chartDatas.add(StringEscapeUtils.escapeXml(str));
                			}else{
                				chartDatas.add(StringEscapeUtils.escapeXml(datas.get(chartColumnIndexs.get(i))));
                			}
                		}
                	}
                }

                chart.getDataList().add(chartDatas);
            }

            // Drill-down URLs use the same columns and exclusion as the values, one list per
            // row of dataObjList.
            for (int j = 0; j < dataObjList.size(); j++) {
                List<DataObject> reportDataObjects = dataObjList.get(j);
                if (exclude != null && exclude.equals(j)) continue;
                List<String> chartDataIds = new ArrayList<String>();
                for (int i = 0; i < chartColumnIndexs.size(); i++) {

                    if (exclude == null || !exclude.equals(j)) {

                        // Each chart cell gets the drill-down URL string with conditions from that
                        // data object. The list lines up with the value list built above.
                        String dataId = reportDataObjects.get(chartColumnIndexs.get(i)).getDataPenetrate().getUrlWithConditionsStr();
                        chartDataIds.add(dataId);
                    }
                }

                chart.getDataIdList().add(chartDataIds);
            }

            chart.setIndexNames(indexNames);
            report.getReportCfg().getIdStr();
            // buildConcreteChart can return several charts for one configuration, and every one of
            // them is kept.
            chartList.addAll(this.anyChartManager.buildConcreteChart(chart, chartCfg, dataSet));
        }

        // Without a master form table, the data labels and tooltips are cleared on every AnyChart
        // built here.
        if (reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() == null) {
            for (Chart chart : chartList) {
                if (chart instanceof AnyChart) {
                    AnyChart anyChart = (AnyChart) chart;
                    anyChart.setDataLabelList(null);
                    anyChart.setDataToolTipList(null);

                }
            }
        }

        report.setChartList(chartList);

    }

    @Override
    public void bindReportData(Report report, DataSet dataSet) throws BusinessException {
        ReportCfg reportCfg = report.getReportCfg();
        // 统计数据处理
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {
            this.fit4Cross(dataSet, reportCfg);
        }
        // Only getDataObjectList gains summary rows; getDataList is left unchanged by this step.
        if (!reportCfg.getSumDataList().isEmpty()) {

            this.fit4DataCompute(dataSet, reportCfg);
        }
        // 合并表头
        if (reportCfg.getReportHeadCfg().isAcrossReport()) {
            this.fit4Cross2(dataSet, reportCfg);
        } else {
            mergeTitle(dataSet, reportCfg);

        }

        report.setDataSet(dataSet);
    }

    /**
     * Pivots the rows on the cross column. Rows with equal values in every fixed column become one
     * output row, and each distinct cross value gets a block of columns, one per show column. For
     * example, fixed [Dept], cross values East and West, and show columns [Amount, Qty] give
     * header row one Dept (row span 2), East (col span 2), West (col span 2). Header row two is
     * then Amount, Qty, Amount, Qty.
     */
    private void fit4Cross(DataSet dataSet, ReportCfg reportCfg) {
        List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
        List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
        List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
        List<List<String>> dataListNew = new ArrayList<List<String>>();
        List<List<DataObject>> dataObjectListNew = new ArrayList<List<DataObject>>();

        int totalHeadColSpan = 0;
        DataHead dataHeadNew = null;

        // 交叉列无关时, 交叉表头第一行固定列头
        int crssColumnIndex = reportCfg.getReportHeadCfg().getCrossColumnCfgIndex();

        for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getNoCrossColumns()) {
            dataHeadNew = new DataHead();
            dataHeadNew.setColSpan(1);
            dataHeadNew.setRowSpan(2);
            dataHeadNew.setTitle(columnCfg.getTitle());

            dataHeadInOneList.add(dataHeadNew);
        }

        int datasIndex = 0;

        FormBean form = null;
		if (reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() != null) {
			form = this.formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg()
					.getMasterFormTableCfg().getName()));
		}
		FormFieldBean fieldBean = null;

		// 交叉列的数据可能需要排序
		List<ColumnCfg> sortList = reportCfg.getSortList();
		boolean isEnum = false;
		String sortType = null;
		// Only sort columns whose dataSortType equals the crossData key count. The last such
		// column sets sortType, and a select, radio or checkbox field switches on enum ordering.
		// Any exception here, for example from missing properties, is logged and that column is
		// ignored.
		for (ColumnCfg columnCfg : sortList) {
			fieldBean = form != null ? form.getFieldBeanByName(columnCfg.getCode()) : null;
			// 枚举:是按照枚举顺序排，还是按照枚举值排？
			try {
				if (DataTypeEnums.crossData.getKey().equals(columnCfg.getProperties().getProperty("dataSortType"))) {
					sortType = columnCfg.getProperties().getProperty("order_by");
					if (fieldBean != null) {
						if (fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey())
								|| fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
								|| fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey())) {
							isEnum = true;
						}
					}
				}
			} catch (Exception e) {
				log.error("判断交叉项排序类型出错...");
			}
		}

		// 对交叉项进行排序
		List<String> crossList = new ArrayList<String>();
		// Each row's cross value is read as an enum item id, and the items are ordered by
		// CrossColumnSort's comparison. The header titles become the items' show values. Rows are
		// later placed by comparing those titles with the row's text in getDataList(), so both
		// must agree for a row to land in its group. A failed lookup is logged and adds an entry
		// named with the row's text.
		if (isEnum) {
			// The items are collected in a HashSet, so whether repeated cross values collapse into
			// one header depends on how CrossColumnSort defines equality.
			Set<CrossColumnSort> crossColumnList = new HashSet<CrossColumnSort>();
			CtpEnumItem ceb = null;
			EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
			int crossRowIndex = 0;
			for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
				CrossColumnSort crossColumnSort = new CrossColumnSort();
				try {
					// The cross cell's raw value must parse as a Long enum item id. A parse
					// failure or a failed lookup goes to the catch block below.
					ceb = enumManagerNew.getCtpEnumItem(Long.valueOf(dataObjs.get(crssColumnIndex).getValue()));
					crossColumnSort.setEnumValue(ceb.getEnumvalue());
					crossColumnSort.setSortNumber(ceb.getSortnumber());
					crossColumnSort.setName(ceb.getShowvalue());
					crossColumnSort.setId(ceb.getId());
					crossColumnSort.setSortType(sortType);
				} catch (Exception e) {
					log.error("交叉项枚举排序出错...");
					crossColumnSort.setName(dataSet.getDataList().get(crossRowIndex).get(crssColumnIndex));
					crossColumnSort.setSortType(sortType);
				}
				crossColumnList.add(crossColumnSort);
				crossRowIndex++;
			}

			List<CrossColumnSort> sortListArr = new ArrayList<CrossColumnSort>(crossColumnList);
			Collections.sort(sortListArr);
			// The loop bound is the set's size, which equals the size of the sorted copy.
			for (int i = 0; i < crossColumnList.size(); i++) {
				crossList.add(sortListArr.get(i).getName());
			}
		} else {
			// Keeps each distinct cross value once, in first-seen order. For example, rows B, A, B
			// give [B, A]. Any non-empty sortType sorts the values as strings ([A, B]), and "desc"
			// then reverses them.
			for (List<String> datas : dataSet.getDataList()) { // 每条记录
				String crossColumnData = datas.get(crssColumnIndex);
				if (!crossList.contains(crossColumnData)) { // 交叉列中不存在的记录
					crossList.add(crossColumnData);
				}
			}

			// 排序
			if (!StringUtil.checkNull(sortType)) {
				Collections.sort(crossList);
				if ("desc".equals(sortType)) {
					Collections.reverse(crossList);
				}
			}
		}

		for (String crossColumnData : crossList) {
			// 添加交叉表格第一行
			dataHeadNew = new DataHead();
			// Each cross value's header spans one column per show column.
			dataHeadNew.setColSpan(reportCfg.getShowDataList().size()); // 跨列
			dataHeadNew.setRowSpan(1);
			dataHeadNew.setTitle(crossColumnData);

			dataHeadInOneList.add(dataHeadNew);

			// 添加交叉表头第二行
			DataHead dataHeadSecondNew = null;
			// The second header row repeats the show column titles once for each cross value.
			for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
				dataHeadSecondNew = new DataHead();
				dataHeadSecondNew.setColSpan(1);
				dataHeadSecondNew.setRowSpan(1);
				dataHeadSecondNew.setTitle(columnCfg.getTitle());
				dataHeadInSecondList.add(dataHeadSecondNew);
			}
		}

		// 计算表格所占列(colSpan)之和
		for (DataHead dataHead : dataHeadInOneList) {
			// The total equals the fixed column count plus the cross value count times the show
			// column count. In the example above that is 1 + 2 × 2 = 5, and it becomes the width
			// of every new output row.
			totalHeadColSpan += dataHead.getColSpan();
		}

		// 结果数据
		for (List<String> datas : dataSet.getDataList()) { // 逐行处理
			int crossColumnDataIndex = 0;

			// 交叉项是否已存在结果表头,且获取交叉项的index
			String crossColumnData = datas.get(crssColumnIndex);
			// Finds where this row's block starts by adding up the col spans of the header cells
			// before its cross title. For example, West gives 1 + 2 = 3.
			for (DataHead dataHead : dataHeadInOneList) {
				if (dataHead.getTitle().equals(crossColumnData)) {
					break;
				} else {
					crossColumnDataIndex += dataHead.getColSpan();
				}
			}

			// 获取原始顺序的固定列index和新顺序固定列index
			List<Integer> noCrossOldIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(true);
			// Pair i links a fixed column's position in the original row to its position in the
			// output row, and these pairs are used to compare rows.
			List<Integer> noCrossNewIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(false);

			// 固定列是否存在
			boolean containsNoCrossData = false; // 结果列表中是否已存在固定列的数据
			int datasNewIndex = 0; // 结果列表index
			// Searches the output rows in order for one with equal fixed values, compared as
			// strings. The first match is the row that gets updated.
			for (List<String> datasNew : dataListNew) {
				boolean containsNoCrossDataSingle = true;
				for (int i = 0; i < noCrossOldIndexs.size(); i++) {
					if (!datas.get(noCrossOldIndexs.get(i)).equals(datasNew.get(noCrossNewIndexs.get(i)))) {
						containsNoCrossDataSingle = false;
						break;
					}
				}

				if (containsNoCrossDataSingle) {
					containsNoCrossData = true;
					break;
				}

				datasNewIndex++;

			}
			if (containsNoCrossData) {
				List<String> datasNew = dataListNew.get(datasNewIndex);
				List<DataObject> dataObjectsNew = dataObjectListNew.get(datasNewIndex);
				// Show values follow the head columns in each input row, so copying starts at the
				// head count and fills the block one column at a time.
				for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas
						.size(); showDataIndex++) {
					datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
					dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
					crossColumnDataIndex++;
				}
			} else {
				List<String> datasNew = new ArrayList<String>();
				List<DataObject> dataObjectsNew = new ArrayList<DataObject>();

				// 添加新固定列数据
				for (int noCrossOldIndex : noCrossOldIndexs) {
					datasNew.add(datas.get(noCrossOldIndex).toString());
					dataObjectsNew.add((dataSet.getDataObjectList().get(datasIndex)).get(noCrossOldIndex));
				}

				// 跨列赋值
				for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas
						.size(); showDataIndex++) {
					// 先以空值补足到总列数，再按交叉项位置赋值
					for (int i = datasNew.size(); i < totalHeadColSpan; i++) {
						// Padding runs only on the first show column pass, because after it the
						// row already has totalHeadColSpan cells.
						datasNew.add(i, "");

						DataObject dataObject = new DataObject();
						// Maps the output column to the second header row counted from the end.
						// For example, with a total of 5 and 4 second-row cells, i = 1 gives 4 -
						// (5 - 1) = 0, which is Amount. The format is copied from the first input
						// row's cell with that title, and the last match wins.
						String title = dataHeadInSecondList.get(dataHeadInSecondList.size() - (totalHeadColSpan - i))
								.getTitle();
						dataObject.setTitle(title);

						String format = "";
						for (DataObject dataObj : dataSet.getDataObjectList().get(0)) {
							if (dataObj.getTitle().equals(title)) {
								format = dataObj.getFormat();
							}
						}
						dataObject.setFormat(format);

						dataObjectsNew.add(i, dataObject);
					}
					datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
					dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
					crossColumnDataIndex++;
				}

				// 添加数据结果
				dataListNew.add(datasNew);
				dataObjectListNew.add(dataObjectsNew);
			}

			// datasIndex keeps the data object row in step with the text row being processed.
			datasIndex++;
		}

        // 替换并赋值

        dataHeadListNew.add(dataHeadInOneList);
        dataHeadListNew.add(dataHeadInSecondList);

        // All three lists are replaced, so the unpivoted rows are no longer available to later
        // steps.
        dataSet.setDataHeadList(dataHeadListNew);
        dataSet.setDataList(dataListNew);
        dataSet.setDataObjectList(dataObjectListNew);

    }

    /*
     * 统计数据处理
     */
    private DataSet fit4DataCompute(DataSet dataSet, ReportCfg reportCfg) {
        if (dataSet == null) {
            return null;
        }
        for (SumDataCfg sumDataCfg : reportCfg.getSumDataList()) {
            // 不是分类汇总，略过
            if (!SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType())) {
                if (!"".equals(sumDataCfg.getSumType())) {
                    continue;
                }

            }

            List<ColumnCfg> ccList = reportCfg.getReportHeadCfg().getHeadList();
            String tableCode = sumDataCfg.getTableCode();
            String code = sumDataCfg.getCode();
            ColumnCfg cc = null;

            int groupIndex = -1;

            // 按表编码和字段编码查找分组列
            ColumnCfg groupColumn = null;
            if (!StringUtil.checkNull(tableCode) && !StringUtil.checkNull(code)) {
                for (int i = 0; i < ccList.size(); i++) {
                    cc = ccList.get(i);
                    if (cc.getTableCode().equals(tableCode) && (cc.getCode().equals(code))) {
                        groupColumn = cc;

                        break;
                    }
                }
            }

            List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
            if (dataSetList == null || dataSetList.size() == 0) {
                // With no data rows this returns null at once, which also skips any remaining
                // summary configurations.
                return null;
            }

            List<DataObject> firstRow = dataSetList.get(0);

            for (int in = 0; in < firstRow.size(); in++) {
                DataObject columnObj = firstRow.get(in);
                if (groupColumn != null && columnObj.getTitle().equals(groupColumn.getTitle())) {
                    groupIndex = in;

                    break;
                }
            }

            // 查询出来的数据中对应的index
            List<Integer> columnNum = new ArrayList<Integer>();
            // 数据分组需要统计的项，包含分组项
            List<ColumnCfg> reportColumnList = sumDataCfg.getReportColumnList();

            for (int k = 0; k < reportColumnList.size(); k++) {// 组模型中的
                ColumnCfg column = reportColumnList.get(k);
                for (int j = 0; j < firstRow.size(); j++) {// 结果集中的
                    // Every position whose title matches is added, so a repeated title adds more
                    // than one position.
                    if (column.getTitle().equals(firstRow.get(j).getTitle())) {
                        columnNum.add(j);
                    }
                }
            }
            fit4DataCompute(dataSet, sumDataCfg, groupIndex, columnNum);
        }
        return dataSet;
    }

    /**
     * Adds one grand total row at the end and, when groupIndex is not -1, a summary row after each
     * run of rows with equal group display values. For example, groups A, A, B become A1, A2,
     * sumA, B1, sumB with rowNum [3, 5]. Because group values are gathered over all rows, a group
     * split into several runs gets the same whole-group figures in each of its summary rows.
     */
    private DataSet fit4DataCompute(DataSet dataSet, SumDataCfg sumDataCfg, int groupIndex, List<Integer> columnNum) {
        if (dataSet == null) {
            return null;
        }
        // 查询出来的所有数据集
        List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
        // 增加统计行后的新数据集
        List<List<DataObject>> newDataSetList = new ArrayList<List<DataObject>>();
        // 若分组，则增加统计行所在的行号
        List<Integer> rowNum = new ArrayList<Integer>();

        String display = "";
        // The running grand total has one placeholder of type "add" per column of the first row.
        // Those placeholders are what the chart code filters out.
        List<DataObject> sumLastObjectList = new ArrayList<DataObject>();
        List<ColumnCfg> allColumnList = sumDataCfg.getReportColumnList();
        for (int i = 0; i < dataSetList.size(); i++) {
            // 单行记录
            List<DataObject> rowObjectList = dataSetList.get(i);
            // 用来保存合计数据，初始化
            List<DataObject> sumObjectList = new ArrayList<DataObject>();
            for (int j = 0; j < rowObjectList.size(); j++) {
                sumObjectList.add(new DataObject("", "add"));
                if (i == 0) {
                    sumLastObjectList.add(new DataObject("", "add"));
                }

            }
            if (groupIndex != -1) {
                newDataSetList.add(rowObjectList);
                display = rowObjectList.get(groupIndex).getDisplay();
                String nextDisplay = "";
                if (i < dataSetList.size() - 1) {
                    nextDisplay = dataSetList.get(i + 1).get(groupIndex).getDisplay();
                }
                // 分组时，下一条记录的分组值不同才插入合计行
                if (!display.equals(nextDisplay) || dataSetList.size() == i + 1) {
                    sumObjectList.set(groupIndex, new DataObject(display));
                    newDataSetList.add(sumObjectList);
                    // rowNum stores the 1-based position of the summary row just added, which is
                    // why the fill loop below compares against row - 1.
                    rowNum.add(newDataSetList.size());
                }
            }

            String lastName = ResourceUtil.getString("report.reportDesign.total");
            if (!CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                lastName = lastName + " " + getComputeTitle(sumDataCfg.getCalcType());
            }

            // Column 0 of the grand total row always holds the total label: the localized total
            // text, plus the operation name for anything other than sum. Any total computed for
            // column 0 is replaced by this label.
            sumLastObjectList.set(0, new DataObject(lastName, "add"));

            for (int ii = 0; ii < rowObjectList.size(); ii++) {
                DataObject obj = rowObjectList.get(ii);
                // The display pattern is the cell's own format, or "##0" when the cell has none.
                DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat());
                for (ColumnCfg cc : allColumnList) {
                    DataObject sumObject = new DataObject("", "add");
                    sumObject.setFormat(obj.getFormat());
                    sumObject.setTitle(cc.getTitle());
                    if (cc.getTitle().equals(obj.getTitle())) {
                        BigDecimal originalDecimal = ReportUtils.getDecimalByDefaultZero(sumLastObjectList.get(ii).getValue());
                        // 十进制
                        if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())
                                || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                            // Sum and avg build a running total. For example, values 2, 5 and 4
                            // give 11, and avg divides this total after the loop.
                            BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                            originalDecimal = originalDecimal.add(addDecimal);
                        } else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                            sumObject.setFormat("##0");
                            // Count is always the full number of rows, whatever the values.
                            originalDecimal = new java.math.BigDecimal(dataSetList.size());
                        } else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                            // On the first row max and min start from that row's value, so the
                            // zero placeholder does not take part.
                            if (i == 0)
                                originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                            BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                            if (originalDecimal.compareTo(objDecimal) == -1) {
                                originalDecimal = objDecimal;
                            }
                        } else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                            if (i == 0)
                                originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                            BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                            if (originalDecimal.compareTo(objDecimal) == 1) {
                                originalDecimal = objDecimal;
                            }
                        }

                        if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
                            sumObject.setValue(originalDecimal.toString());
                            // 处理下0显示问题
                            sumObject.setDisplay(originalDecimal.toString());
                        } else {
                            // Only a summary column with a code gets a formatted display. Without
                            // a code the display is the plain decimal text.
                            if (!StringUtil.checkNull(cc.getCode())) {
                                sumObject.setValue(originalDecimal.toString());
                                sumObject.setDisplay(df.format(originalDecimal));
                            } else {
                                sumObject.setValue(originalDecimal.toString());
                                // 处理下0显示问题
                                sumObject.setDisplay(originalDecimal.toString());
                            }
                        }
                        sumLastObjectList.set(ii, sumObject);
                        break;

                    }
                }
            }

        }
        // Divides each total by the row count. When the double remainder is zero the quotient is
        // exact (12 / 3 gives 4); otherwise it is rounded HALF_UP to 2 places (11 / 3 gives 3.67).
        // A total that prints as "0" is stored as "0".
        if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())) {
            for (int ii = 0; ii < sumLastObjectList.size(); ii++) {
                DataObject obj = sumLastObjectList.get(ii);
                DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat());
                df.setRoundingMode(RoundingMode.HALF_UP);
                for (ColumnCfg cc : allColumnList) {
                    if (cc.getTitle().equals(obj.getTitle())) {
                        DataObject sumObject = new DataObject("", "add");
                        sumObject.setFormat(obj.getFormat());
                        BigDecimal valueDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
                        if (!"0".equals(valueDecimal.toString())) {
                            BigDecimal avg = null;
                            BigDecimal sizeDecimal = new BigDecimal(dataSetList.size());
                            if (Double.compare(valueDecimal.doubleValue() % sizeDecimal.doubleValue(), 0) == 0) {
                                avg = new BigDecimal(valueDecimal.doubleValue() / sizeDecimal.doubleValue());
                            } else {
                                avg = valueDecimal.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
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
        }
        // Fills each summary row's value columns with the figures for its group value from
        // getGroupDataSet. These are recomputed over all rows for each summary row and column. The
        // label becomes "value operation", or the localized empty-value text when the group value
        // is blank.
        if (groupIndex != -1) {
            String title = getComputeTitle(sumDataCfg.getCalcType());
            for (int i = 0; i < newDataSetList.size(); i++) {
                for (Integer row : rowNum) {
                    if (row - 1 == i) {
                        List<DataObject> sumObjectList = newDataSetList.get(i);
                        display = sumObjectList.get(groupIndex).getDisplay();
                        for (Integer col : columnNum) {
                            Map<String, DataObject> mapDataSet = getGroupDataSet(groupIndex, col, dataSetList,
                                    sumDataCfg.getCalcType());
                            sumObjectList.set(col, mapDataSet.get(display));

                            String show = display + " " + title;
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

        // Without grouping, the grand total is appended to the existing list. With grouping, the
        // new list that holds the group summaries replaces it.
        if (groupIndex == -1) {
            dataSetList.add(sumLastObjectList);
            dataSet.setDataObjectList(dataSetList);
        } else {
            newDataSetList.add(sumLastObjectList);
            dataSet.setDataObjectList(newDataSetList);
        }

        return dataSet;
    }

    /**
     * Matches the operation type, ignoring case, to its localized label, and returns "" for any
     * other type.
     */
    private String getComputeTitle(String calcType) {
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

    /*
     * 按分组项的值统计某一列 key：分组项的值，value：统计后的数据
     */

    private Map<String, DataObject> getGroupDataSet(int index, int columnIndex, List<List<DataObject>> dataSetList,
            String calcType) {
        List<DataObject> sumObjectList = new ArrayList<DataObject>();
        Map<String, List<DataObject>> groupMap = new HashMap<String, List<DataObject>>();
        Map<String, DataObject> groupValueMap = new HashMap<String, DataObject>();
        // Each row's cell at columnIndex is added to the list for that row's display value at
        // index, so equal display texts share one group.
        for (int i = 0; i < dataSetList.size(); i++) {
            List<DataObject> rowObjectList = dataSetList.get(i);
            String display = rowObjectList.get(index).getDisplay();
            for (int j = 0; j < rowObjectList.size(); j++) {
                DataObject columnObj = rowObjectList.get(j);
                if (j == columnIndex) {
                    sumObjectList = groupMap.get(display);
                    if (sumObjectList == null) {
                        sumObjectList = new ArrayList<DataObject>();
                    }
                    sumObjectList.add(columnObj);
                    break;
                }
            }
            groupMap.put(display, sumObjectList);

        }
        Iterator<Map.Entry<String, List<DataObject>>> iter = groupMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<DataObject>> entry = iter.next();
            String key = entry.getKey();
            List<DataObject> data = entry.getValue();
            DataObject newData = new DataObject();
            // Each group's format comes from its first cell, with "##0" as the fallback pattern.
            newData.setFormat(data.get(0).getFormat());
            DecimalFormat df = new DecimalFormat(StringUtil.checkNull(data.get(0).getFormat()) ? "##0" : data.get(0)
                    .getFormat());
            df.setRoundingMode(RoundingMode.HALF_UP);
            if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType)
                    || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) {
                for (DataObject dObj : data) {
                    BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
                    BigDecimal newDataValue = ReportUtils.getDecimalByDefaultZero(newData.getValue());
                    BigDecimal result = newDataValue.add(addDecimal);
                    newData.setValue(result.toString());
                    newData.setDisplay(df.format(result));
                }
                if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) { // 只有avg类型在求和之后再求平均
                    BigDecimal result = ReportUtils.getDecimalByDefaultZero(newData.getValue());
                    if (!"0".equals(result.toString())) {
                        BigDecimal avg = null;
                        BigDecimal sizeDecimal = new BigDecimal(data.size());
                        // Uses the same division rule as the grand average. For example, a group
                        // with 2 and 3 totals 5, and 5 % 2 is not zero, so the result is 2.50.
                        if (Double.compare(result.doubleValue() % sizeDecimal.doubleValue(), 0) == 0) {
                            avg = new BigDecimal(result.doubleValue() / sizeDecimal.doubleValue());
                        } else {
                            avg = result.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP); // 只有当类型为avg时，才考虑精度问题
                        }

                        newData.setValue(avg.toString());
                        newData.setDisplay(df.format(avg));
                    } else {
                        newData.setValue("0");
                        newData.setDisplay(df.format(result));
                    }
                }
            } else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)) {
                // Count is the number of cells in the group, blank ones included.
                newData.setValue(data.size() + "");
                newData.setDisplay(data.size() + "");
            } else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)) {
                // Max and min start from the first cell and keep the largest or smallest value.
                BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
                for (DataObject dObj : data) {
                    BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
                    if (v2.compareTo(v1) == 1) {
                        v1 = v2;
                    }
                }
                newData.setValue(v1.toString());
                newData.setDisplay(df.format(v1));
            } else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)) {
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
            groupValueMap.put(key, newData);
        }

        return groupValueMap;
    }

    @SuppressWarnings("unused")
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
     * With a single show column each cross block is one column wide, so the second header row is
     * dropped and the first-row cells span one row. fit4Cross always builds both header rows, so
     * index 1 is present.
     */
    private void fit4Cross2(DataSet dataSet, ReportCfg reportCfg) throws BusinessException {
        if (reportCfg.getShowDataList().size() == 1) {
            List<DataHead> dataHeadInOneList = dataSet.getDataHeadList().get(0);
            List<List<String>> dataList = dataSet.getDataList();
            List<List<DataObject>> dataObjectList = dataSet.getDataObjectList();
            for (DataHead dataHead : dataHeadInOneList) {
                dataHead.setRowSpan(1);
            }

            // When the cross column is the only head column, a head cell with its title is put in
            // front. The show column's title is also put in front of only the first text row and
            // the first data object row.
            if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
                DataHead dataHead = new DataHead();
                dataHead.setTitle(reportCfg.getReportHeadCfg().getHeadList().get(0).getTitle());
                dataHead.setColSpan(1);
                dataHead.setRowSpan(1);

                dataHeadInOneList.add(0, dataHead);
                if (dataList.size() > 0) {
                    dataList.get(0).add(0, reportCfg.getShowDataList().get(0).getTitle());
                    dataObjectList.get(0).add(0, new DataObject(reportCfg.getShowDataList().get(0).getTitle()));
                }

            }

            dataSet.getDataHeadList().remove(1);
        }

    }

    /**
     * Builds a two-row header when any head column or filtered show column has a parent title. A
     * column with a parent puts the parent in row one and its own title in row two, while a column
     * without one spans both rows. Otherwise the head list is left unchanged.
     */
    private void mergeTitle(DataSet dataSet, ReportCfg reportCfg) {
        boolean hasParentTitle = false;
        dataSet.getDataHeadList();
        for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
            if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                hasParentTitle = true;
                break;
            }
        }
        for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
            if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                hasParentTitle = true;
                break;
            }
        }
        if (hasParentTitle) {
            List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
            List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
            List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
            DataHead dataHeadNew = null;

            for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
                if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                    dataHeadNew = new DataHead();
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
                    dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(2);
                    dataHeadNew.setTitle(columnCfg.getTitle());

                    dataHeadInOneList.add(dataHeadNew);
                }
            }

            for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
                if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
                    dataHeadNew = new DataHead();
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
                    dataHeadNew = new DataHead();
                    dataHeadNew.setColSpan(1);
                    dataHeadNew.setRowSpan(2);
                    dataHeadNew.setTitle(columnCfg.getTitle());

                    dataHeadInOneList.add(dataHeadNew);
                }
            }
            // Row-one cells with row span 1 and the same title as the last one-row cell are merged
            // into it by raising its col span. For example, parents Q1, Q1, Q2 give Q1 with a span
            // of 2 and Q2 with a span of 1. Cells that span two rows do not reset preDataHead, so
            // equal parents on either side of such a column still merge.
            DataHead preDataHead = null;
            List<DataHead> dataHeadInOneListRemoved = new ArrayList<DataHead>();
            for (DataHead dataHead : dataHeadInOneList) {
                if (dataHead.getRowSpan() == 1) {
                    if (preDataHead == null) {
                        preDataHead = dataHead;
                    } else if (dataHead.getTitle().equals(preDataHead.getTitle())) {
                        preDataHead.setColSpan(preDataHead.getColSpan() + 1);

                        dataHeadInOneListRemoved.add(dataHead);

                    } else {
                        preDataHead = dataHead;
                    }
                }
            }

            // Removes the cells whose span was folded into an earlier cell.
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
	 * Injection point for the chart builder used by bindChartData.
	 */
	public void setAnyChartManager(ChartManager anyChartManager) {
		this.anyChartManager = anyChartManager;
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	/**
	 * Injection point for the form lookup used by bindChartData and fit4Cross.
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

}
