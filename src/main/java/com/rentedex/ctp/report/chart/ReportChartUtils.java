/*
 * Static helpers for report charts: they classify chart type keys as vertical or horizontal, test
 * whether chart data holds any nonzero value, add numeric suffixes to repeated index names,
 * shorten label text, and fill unset AnyChart display options with defaults. The init methods run
 * the same series of null or blank checks, so values the caller has already set are kept and only
 * missing ones are filled. Each init method returns the same chart object it was given.
 * initFormReportChart applies exactly the performance-report defaults. The mobile variant differs
 * by leaving out thousands separators and the x zoom and x label width defaults.
 */
package com.rentedex.ctp.report.chart;

import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class ReportChartUtils {
    
    /**
     * True only for the six vertical chart type keys listed; any other key, pie included, gives
     * false.
     */
    public static boolean isVerticalChart(int chartType) {
        if (ChartTypeEnum.area_vertical.getKey() == chartType ||
                ChartTypeEnum.column.getKey() == chartType ||
                ChartTypeEnum.line_vertical.getKey() == chartType ||
                ChartTypeEnum.spline_vertical.getKey() == chartType ||
                ChartTypeEnum.marker_vertical.getKey() == chartType ||
                ChartTypeEnum.column_cylinder.getKey() == chartType) {
            return true;
        }
        return false;
    }
    
    /**
     * Counterpart of isVerticalChart for the six horizontal type keys; a key can match neither
     * method.
     */
    public static boolean isHorizontalChart(int chartType) {
        if (ChartTypeEnum.area_horizontal.getKey() == chartType ||
                ChartTypeEnum.bar.getKey() == chartType ||
                ChartTypeEnum.line_horizontal.getKey() == chartType ||
                ChartTypeEnum.spline_horizontal.getKey() == chartType ||
                ChartTypeEnum.marker_horizontal.getKey() == chartType ||
                ChartTypeEnum.bar_cylinder.getKey() == chartType) {
            return true;
        }
        return false;
    }

    /**
     * 检查图形数据为空的情况：
     * <pre>
     * 1.数值都为''、0或-</pre><pre>
     * 2.数组为空</pre><pre>
     * 3.字符串数组无值</pre>
     * @param dataList 
     * @return
     */
    public static boolean checkChartDataEmpty(List<? extends List> dataList) {
        // A null or empty outer list skips the loop and counts as empty, as do null or empty inner
        // lists.
        if (CollectionUtils.isNotEmpty(dataList)) {
            Double data = null;
            for (List list : dataList) {
                if (CollectionUtils.isNotEmpty(list)) {
                    for (Object object : list) {
                        // Each value is turned into a string before parsing, so both numbers and
                        // numeric strings are accepted; a non-numeric string other than "-" makes
                        // Double.valueOf throw NumberFormatException.
                        if (!StringUtil.checkNull(object.toString())) {
                            if ("-".equals(object.toString()))
                                data = Double.valueOf(0);
                            else
                                data = Double.valueOf(object.toString());

                            // The first nonzero value ends the scan with false; for example,
                            // [["0", "-"], ["3"]] returns false on reaching 3, while [["0", "-"]]
                            // falls through to true.
                            if (Double.compare(data, Double.valueOf(0)) != 0)
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * 为重复的名称加上序号后缀。
     * eg: a_b, a_b	------> a_b, a_b(1)
     * @param indexNames
     * @return
     */
    public static List<String> checkIndexNamesSameName(List<String> indexNames) {
        // The list is changed in place and the same instance is returned; a null or empty list
        // comes back untouched.
        if (CollectionUtils.isNotEmpty(indexNames)) {
            Map<String, Integer> indexNameMap = new HashMap<String, Integer>();
            String string = null;
            for (int i = 0; i < indexNames.size(); i++) {
                string = indexNames.get(i);
                // The map counts occurrences of each original name, so the first copy keeps its
                // name and each later copy gets the count so far as its suffix.
                if (!indexNameMap.containsKey(string)) {
                    indexNameMap.put(string, 1);
                }
                else {
                    int index = indexNameMap.get(string).intValue();
                    indexNameMap.put(string, index + 1);
                    // Example: [x, x, x] becomes [x, x(1), x(2)], because the second copy reads 1
                    // and stores 2, and the third reads 2.
                    string += "(" + index + ")";
                    indexNames.set(i, string);
                }
            }
        }
        return indexNames;
    }

    /**
     * Forms use exactly the performance-report defaults; the result is the same object that was
     * passed in.
     */
    public static Chart initFormReportChart(AnyChart chart) {

        initPerformanceReportChart(chart);

        return chart;
    }

    /**
     * Fills only options left null or blank, so caller settings win; unlike the performance
     * variant it uses no thousands separator in x labels and leaves x zoom and x label width
     * unset.
     */
    public static Chart initMobileChart(AnyChart chart) {
        // 基本配置
        if (chart.getAnimation() == null) {
            chart.setAnimation(true);
        }
        // 图表展示区域配置

        if (ChartTypeEnum.pie.getKey() == chart.getChartType().intValue()) {
            if (chart.getIs3d() == null)
                chart.setIs3d(true);
            chart.setInsideLabel(StringUtil.checkNull(chart.getInsideLabel()) ? "true" : chart.getInsideLabel());
        } else {
            chart.setOutsideLabel(StringUtil.checkNull(chart.getOutsideLabel()) ? "report_true" : chart.getOutsideLabel());
        }

        // The tooltip pattern adds the series name only when series names are present.
        if (CollectionUtils.isNotEmpty(chart.getSeriesNames())) {
            chart.setToolTip(
                chart.getToolTip() == null ? "{%Name}-{%SeriesName}-{%Value}{trailingZeros:false}" : chart.getToolTip());
        } else {
            chart.setToolTip(chart.getToolTip() == null ? "{%Name}-{%Value}{trailingZeros:false}" : chart.getToolTip());
        }

        // The legend defaults to "true" when there is more than one series name, otherwise to
        // "points_true".
        if (StringUtil.checkNull(chart.getLegend())) {
            if (CollectionUtils.isNotEmpty(chart.getSeriesNames()) && chart.getSeriesNames().size() > 1)
                chart.setLegend(StringUtil.checkNull(chart.getLegend()) ? "true" : chart.getLegend());
            else
                chart.setLegend(StringUtil.checkNull(chart.getLegend()) ? "points_true" : chart.getLegend());
        }
        if (StringUtil.checkNull(chart.getxLabelFormat())) {
            chart.setxLabelFormat("{%Value}{maxChar:15,maxCharFinalChars:...}");
        }
        if (chart.getBorder() == null) {
            chart.setBorder(false);
        }
        if (chart.getMarginAll() == null) {
            chart.setMarginAll("-10");
        }
        //只有一个图表的时候，设置padding为5
        if (CollectionUtils.isNotEmpty(chart.getIndexNames()) && chart.getIndexNames().size() == 1) {
            if (CollectionUtils.isNotEmpty(chart.getDataList()) && chart.getDataList().size() == 1) {
                if (((List) chart.getDataList().get(0)).size() == 1)
                    chart.setGroupPadding("5");
            }
        }
        return chart;
    }

    /**
     * Same defaulting as initMobileChart, plus thousands separators in x labels and "-1" defaults
     * for x zoom and x label width; the chart type must be non-null because intValue is called on
     * it.
     */
    public static Chart initPerformanceReportChart(AnyChart chart) {

        // 基本配置
        if (chart.getAnimation() == null) {
            chart.setAnimation(true);
        }
        // 图表展示区域配置
        if (ChartTypeEnum.pie.getKey() == chart.getChartType().intValue()) {
            if (chart.getIs3d() == null)
                chart.setIs3d(true);
            chart.setInsideLabel(StringUtil.checkNull(chart.getInsideLabel()) ? "true" : chart.getInsideLabel());
        } else {
            chart.setOutsideLabel(StringUtil.checkNull(chart.getOutsideLabel()) ? "report_true" : chart.getOutsideLabel());
        }

        if (CollectionUtils.isNotEmpty(chart.getSeriesNames())) {
            chart.setToolTip(
                chart.getToolTip() == null ? "{%Name}-{%SeriesName}-{%Value}{trailingZeros:false}" : chart.getToolTip());
        } else {
            chart.setToolTip(chart.getToolTip() == null ? "{%Name}-{%Value}{trailingZeros:false}" : chart.getToolTip());
        }

        if (StringUtil.checkNull(chart.getLegend())) {
            if (CollectionUtils.isNotEmpty(chart.getSeriesNames()) && chart.getSeriesNames().size() > 1)
                chart.setLegend(StringUtil.checkNull(chart.getLegend()) ? "true" : chart.getLegend());
            else
                chart.setLegend(StringUtil.checkNull(chart.getLegend()) ? "points_true" : chart.getLegend());
        }
        if (StringUtil.checkNull(chart.getxLabelFormat())) {
            chart.setxLabelFormat("{%Value}{thousandsSeparator:,trailingZeros:false,maxChar:15,maxCharFinalChars:...}");
        }

        if (chart.getBorder() == null) {
            chart.setBorder(false);
        }

        if (chart.getMarginAll() == null) {
            chart.setMarginAll("-10");
        }

        if (chart.getxZoom() == null) {
            chart.setxZoom("-1");
        }

        if (chart.getxLabelWidth() == null) {
            chart.setxLabelWidth("-1");
        }
        //只有一个图表的时候，设置padding为5
        if (CollectionUtils.isNotEmpty(chart.getIndexNames()) && chart.getIndexNames().size() == 1) {
            if (CollectionUtils.isNotEmpty(chart.getDataList()) && chart.getDataList().size() == 1) {
                if (((List) chart.getDataList().get(0)).size() == 1)
                    chart.setGroupPadding("5");
            }
        }
        return chart;
    }
    
    //项目经理项目执行报告中图表文字的截断处理
    public static final String  cutText4ProjectManager(String _text){
     	// Entities are decoded first so that "&amp;" counts as one character. The result is
     	// escaped again on return.
     	String text = StringEscapeUtils.unescapeHtml(_text);//先反转义HTML再计算长度
     	final int COUNT = 8; // 显示字数    
    	int length = 0;   	
    	// Width is counted per character: one whose default-charset encoding takes more than one
    	// byte adds 2, any other adds 1, so under UTF-8 a CJK character counts double an ASCII
    	// one.
    	for (int i = 0; i < text.length(); i++) {    		
    		if (text.substring(i, i + 1).getBytes().length>1) {
    			 length += 2; 
    			}else {
    			 length += 1;  
    			}    		
    		// Cutting happens once the width reaches 16 or 17 while characters remain, and
    		// character i itself is dropped before the ellipsis. Example: 20 ASCII letters reach
    		// width 16 at i=15, giving the first 15 letters plus "..."; 10 wide characters reach
    		// it at i=7 and keep 7. A string of exactly 16 ASCII letters is returned whole.
    		if (length/2 == COUNT && i != text.length() -1) {    			
    			text = text.substring(0, i) + "...";
    			break;
    		}    		
    	}       	
    	return StringEscapeUtils.escapeHtml(text);//重新转义HTML
    }

}
