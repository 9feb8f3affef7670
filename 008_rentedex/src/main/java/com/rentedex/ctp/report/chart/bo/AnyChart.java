/*
 * Holds the rendering options for one chart (3D, chart type, labels, axes, legend, pie settings,
 * extra Y axes) on top of the tabular data kept by Chart, and turns that table into SeriesNode and
 * PointNode lists. Constructors either wrap given series, index and data lists, or copy another
 * Chart, optionally transposing it so series and index axes swap. When copying, they build
 * per-cell label and tooltip lists and a numeric data list. loadSeriesNodeList reads the data, id,
 * color, label, tooltip and extra-axis lists at call time and indexes them in parallel by series i
 * and index j, so call it only after those lists are set.
 */
package com.rentedex.ctp.report.chart.bo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ExtraYaxisNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LabelsNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LegendNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LineNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.SeriesNode;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.seriesNode.PointNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.CircularNode;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class AnyChart extends Chart {
	
	private Boolean is3d = false;/*{'false':'2维','true':'3维'}*/
	
	/**
	 * Defaults to the key of ChartTypeEnum.column, so a chart whose type is never set is treated
	 * as a column chart.
	 */
	private Integer chartType = ChartTypeEnum.column.getKey();
	
	private Boolean animation;/*{'true':'有','false':'无'}*/
	
	private String subtitle;/*图表副标题*/
	
	private String footer;/*底部说明*/
	
	private String toolTip;
	
	private String labelSetting;
	
	private String insideLabel;
	
	private String outsideLabel;
	
	private String labelFontSize;/*ChartLabels属性fontSize*/
	
	private String xRotate;/*{'0:'不旋转','-20'0:'旋转-20','-45'0:'旋转-45'}*/
	
	private String xZoom;/*{'false':'取消缩放','true':'内置缩放','decimal':'小数百分比'}*/
	
	private String xLabelWidth;/*<ChartLabels width="100">AA AA AA</ChartLabels>*/
	
	private String xLabelFormat;/*刻度格式，如Y000，则所有刻度的字符数=3*/
	
	/**
	 * Starts as an empty string rather than null, so callers can read it without a null check.
	 */
	private String legend = "";/*{'图例位置'}*/
	
	private LegendNode legendNode;/*图例*/
	
	private Boolean border;
	
	private Boolean pieNoBorder = false;/*饼图是否需要分隔线*/
	
	private String marginAll;
	
	private Boolean explodeOnClick = true;/*是否饼图拖动,true:拖动;false:不拖动*/
	
	/**
	 * Filled directly by the SeriesNode constructor or by loadSeriesNodeList, which replaces the
	 * whole list.
	 */
	private List<SeriesNode> lstSeriesNode;
	
	private ScaleNode xScale;
	
	private ScaleNode yScale;
	
	private LabelsNode yLabels;
	
	private List<LineNode> lines;
	
	private List<ExtraYaxisNode> extraYaxisNodeList;/*扩展Y轴*/
	
	/**
	 * Read by series position in convert2SeriesNodeList; a non-blank entry i assigns series i to
	 * that extra Y axis, and blank entries leave the series on its default axis.
	 */
	private List<String> extraYaxisNameList;/*扩展Y轴名字*/
	
	/**
	 * Read by series position in convert2SeriesNodeList; only non-blank entries are set as the
	 * series tooltip.
	 */
	private List<String> extraSeriesTooltip;/*当表中存在空行、空列时，在Series中标识对应的Tooltip*/
	
	/**
	 * Resolved from the resource key when the object is created, so the text follows the locale in
	 * effect at construction.
	 */
	private String noData = ResourceUtil.getString("report.chart.noData");
	
	private Boolean checkEmpty = true;/*是否检查空行或空列*/
	
	private Integer chartCatgory;/*图表归类*/
	
	private String groupPadding;/*多个Series的Group之间的X轴距离*/
	
	private String background;
	
	/**
	 * Raw list that convert2SeriesNodeList reads as List<List<String>> indexed [series][index];
	 * once it is non-empty, it must cover every cell or the lookup throws.
	 */
	private List dataLabelList = new ArrayList();/*二维List，不显示在图例中的数值*/
	
	/**
	 * Same [series][index] shape as the label list. The copying constructors fill it with one
	 * tooltip text per cell.
	 */
	private List dataToolTipList = new ArrayList();/*二维List，鼠标悬停时的提示*/
	
	/**
	 * One entry per series; when it is non-empty, entry i becomes the label of series i.
	 */
	private List seriesLabelList = new ArrayList(); /*series后面小括号中的数值*/
	
	/**
	 * Package-private and starts as an empty list, so it is never null unless a caller sets null.
	 */
	List<CircularNode> circulars = new ArrayList<CircularNode>();
	
	public AnyChart(){
		
	}

	/**
	 * 图表对象转化，isRevert:是否将X轴与图例左右轴交换
	 * 
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AnyChart(Chart chart,boolean isRevert){
		
		// Only the name is copied from the source chart. Titles and other settings are not carried
		// over.
		this.setName(chart.getName());
		
		// Revert transposes the table: source index names become series names, and source cell (r,
		// c) ends up at row c, column r.
		if(isRevert){
			this.setSeriesNames(chart.getIndexNames());
			this.setIndexNames(chart.getSeriesNames());
			// With no data rows, the label, tooltip, data and id lists are not set by this branch.
			if(chart.getDataList().size() > 0){
				List<List<String>> dataLabelListNew = new ArrayList<List<String>>();
				List<List<String>> dataToolTipListNew = new ArrayList<List<String>>();
				List dataListNew = new ArrayList();
				List dataIdListNew = new ArrayList();
				// The column count comes from the first row, and every other row is read at the
				// same positions. Example: [[1,2,3],[4,5,6]] becomes three rows
				// [[1,4],[2,5],[3,6]].
				for (int i = 0; i < ((List<String>)chart.getDataList().get(0)).size(); i++) {
					List<String> dataLabelsNew = new ArrayList<String>();
					List<String> dataToolTipsNew = new ArrayList<String>();
					List datasNew = new ArrayList();
					List dataIdsNew = new ArrayList();
					for(Object objects:chart.getDataList()){
						if(objects instanceof List<?>){
							// A null cell becomes an empty string, used for the label, the tooltip
							// and the numeric value alike.
							String val = "";
							if(null!=((List)objects).get(i)){
								val = String.valueOf(((List)objects).get(i));
							}
							dataLabelsNew.add(val);
							// Only the value is filled in here; the {%Name} and {%SeriesName}
							// tokens stay in the string literally.
							dataToolTipsNew.add("{%Name}-{%SeriesName}-" + val);
							// The label keeps the original text, while the data list receives the
							// value passed through ReportUtils.getDecimalStr with a comma
							// argument.
							datasNew.add(ReportUtils.getDecimalStr(val, ","));
						}
					}
					
					// Ids are transposed the same way, picking position i from each source id row.
					for(Object objects:chart.getDataIdList()){
						if(objects instanceof List<?>){
							dataIdsNew.add(((List)objects).get(i));
						}
					}
					
					dataLabelListNew.add(dataLabelsNew);
					dataToolTipListNew.add(dataToolTipsNew);
					dataListNew.add(datasNew);
					// An id row is added only when the source has ids, so without ids the new id
					// list stays empty instead of holding empty rows.
					if(CollectionUtils.isNotEmpty(chart.getDataIdList())){
						dataIdListNew.add(dataIdsNew);
					}
				}
				this.setDataLabelList(dataLabelListNew);
				this.setDataToolTipList(dataToolTipListNew);
				this.setDataList(dataListNew);
				this.setDataIdList(dataIdListNew);
			}
		}else{
			// Without revert, names keep their roles, and the labels are the source's raw data
			// rows.
			this.setSeriesNames(chart.getSeriesNames());
			this.setIndexNames(chart.getIndexNames());
			this.setDataLabelList(chart.getDataList());
			
			for(Object datas:chart.getDataList()){
				List<String> dataToolTips = new ArrayList<String>();
				for(String data:((List<String>)datas)){
					dataToolTips.add("{%Name}-{%SeriesName}-"+data);
				}
				// Appends to the tooltip list created by the field initializer, so tooltip row k
				// lines up with data row k.
				this.getDataToolTipList().add(dataToolTips);
			}
			for(Object datas:chart.getDataList()){
				List<String> datasNew = new ArrayList<String>();
				for(String data:((List<String>)datas)){
					datasNew.add(ReportUtils.getDecimalStr(data, ","));
				}
				// Converted rows are appended to this object's inherited data list; the source
				// rows are left as they are.
				this.getDataList().add(datasNew);
			}
			
			// Ids need no reshaping when the axes are not swapped.
			this.setDataIdList(chart.getDataIdList());
		}
	}

	/**
	 * Builds a single-series chart. The one series has an empty name, dataList becomes its only
	 * row, and indexList gives the categories.
	 */
	public AnyChart(List<String> indexList,List<String> dataList){
		List<String> seriesNames = new ArrayList<String>();
		seriesNames.add("");
		List<String> indexNames = indexList;
		List<List<String>> dataList_ = new ArrayList<List<String>>();
		dataList_.add(dataList);
		
		super.setSeriesNames(seriesNames);
		super.setDataList(dataList_);
		super.setIndexNames(indexNames);
	}
	
	/**
	 * The data rows are indexed by series first, then by index, matching seriesList and indexList.
	 */
	public AnyChart(List<String> seriesList,List<String> indexList,List<List<String>> dataList){
		super.setSeriesNames(seriesList);
		super.setDataList(dataList);
		super.setIndexNames(indexList);
	}
	
	/**
	 * Same as the three-list constructor, but also sets the chart title and the two axis titles.
	 */
	public AnyChart(String title,String xTitle,String yTitle,List<String> seriesList,List<String> indexList,List<List<String>> dataList){
		super.setTitle(title);
		super.setxTitle(xTitle);
		super.setyTitle(yTitle);
		super.setSeriesNames(seriesList);
		super.setDataList(dataList);
		super.setIndexNames(indexList);
	}
	
	/**
	 * For callers that already have series nodes. A later loadSeriesNodeList call would overwrite
	 * them.
	 */
	public AnyChart(List<SeriesNode> lstSeriesNode){
		this.setLstSeriesNode(lstSeriesNode);
	}
	
	/**
	 * 图表对象转化，isRevert:是否将X轴与图例左右轴交换
	 * 
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AnyChart(Chart chart,String reportId,Boolean isRevert){
		// Like the two-argument copy, except in the revert branch: labels keep the raw cell
		// objects, and numeric values skip getDecimalStr and only trim a percent sign.
		this.setName(chart.getName());
		
		if(isRevert){
			this.setSeriesNames(chart.getIndexNames());
			this.setIndexNames(chart.getSeriesNames());
			if(chart.getDataList().size() > 0){
				List<List<String>> dataLabelListNew = new ArrayList<List<String>>();
				List<List<String>> dataToolTipListNew = new ArrayList<List<String>>();
				List dataListNew = new ArrayList();
				List dataIdListNew = new ArrayList();
				for (int i = 0; i < ((List<String>)chart.getDataList().get(0)).size(); i++) {
					List dataLabelsNew = new ArrayList();
					List<String> dataToolTipsNew = new ArrayList<String>();
					List datasNew = new ArrayList();
					List dataIdsNew = new ArrayList();
					for(Object objects:chart.getDataList()){
						if(objects instanceof List<?>){
							dataLabelsNew.add(((List)objects).get(i));
							dataToolTipsNew.add("{%Name}-{%SeriesName}-" + ((List)objects).get(i));
							
							// A null cell becomes an empty string here, so the percent check below
							// never sees null.
							String str = null==((List)objects).get(i) ? "" : ((List)objects).get(i).toString();
							// If '%' appears anywhere in the value, the last character is dropped,
							// so "12.5%" becomes "12.5".
							if(str.indexOf('%')!=-1){
								str = str.substring(0, str.length()-1);
							}
							datasNew.add(str);
						}
					}
					
					for(Object objects:chart.getDataIdList()){
						if(objects instanceof List<?>){
							dataIdsNew.add(((List)objects).get(i));
						}
					}
					
					dataLabelListNew.add(dataLabelsNew);
					dataToolTipListNew.add(dataToolTipsNew);
					dataListNew.add(datasNew);
					// As in the other constructor, an id row is added only when the source carries
					// ids.
					if(CollectionUtils.isNotEmpty(chart.getDataIdList())){
						dataIdListNew.add(dataIdsNew);
					}
				}
				this.setDataLabelList(dataLabelListNew);
				this.setDataToolTipList(dataToolTipListNew);
				this.setDataList(dataListNew);
				this.setDataIdList(dataIdListNew);
			}
		}else{
			// The non-revert branch is identical to the two-argument constructor.
			this.setSeriesNames(chart.getSeriesNames());
			this.setIndexNames(chart.getIndexNames());
			this.setDataLabelList(chart.getDataList());
			
			for(Object datas:chart.getDataList()){
				List<String> dataToolTips = new ArrayList<String>();
				for(String data:((List<String>)datas)){
					dataToolTips.add("{%Name}-{%SeriesName}-"+data);
				}
				this.getDataToolTipList().add(dataToolTips);
			}
			for(Object datas:chart.getDataList()){
				List<String> datasNew = new ArrayList<String>();
				for(String data:((List<String>)datas)){
					datasNew.add(ReportUtils.getDecimalStr(data, ","));
				}
				this.getDataList().add(datasNew);
			}
			
			this.setDataIdList(chart.getDataIdList());
		}
	}
	
	/**
	 * Builds one SeriesNode per series name, each holding one PointNode per index name. Every
	 * optional parallel list that is non-empty must have an entry at [i][j], or at i for
	 * per-series lists.
	 */
	private List<SeriesNode> convert2SeriesNodeList(){
		final List<String> seriesNames = super.getSeriesNames();
		final List<String> indexNames = super.getIndexNames();
		final List<List<String>> dataList = super.getDataList();
		final List<Integer> seriesTypes = super.getSeriesTypes();
		final List<List<String>> dataIdList = super.getDataIdList();
		final List<String> seriesIdNames = super.getSeriesIdNames();
		final List<String> seriesLabelList_ = seriesLabelList;
		final List<List<String>> dataColorList = super.getDataColorList();
		final List<List<String>> dataLabelList_ = dataLabelList;
		final List<List<String>> dataToolTipList_ = dataToolTipList;
		
		// Emptiness is checked once up front. After that, a non-empty list is trusted to cover
		// every cell inside the loops.
		final boolean seriesLabelListIsNotEmpty = CollectionUtils.isNotEmpty(seriesLabelList_);
		final boolean dataIdListIsNotEmpty = CollectionUtils.isNotEmpty(dataIdList);
		final boolean dataColorListIsNotEmpty = CollectionUtils.isNotEmpty(dataColorList);
		final boolean dataLabelListIsNotEmpty = CollectionUtils.isNotEmpty(dataLabelList_);
		final boolean dataToolTipListIsNotEmpty = CollectionUtils.isNotEmpty(dataToolTipList_);
		
		List<SeriesNode> lstSeriesNode = new ArrayList<SeriesNode>();
		
		// With no series names, the result is an empty list, and the other lists are never read.
		if(CollectionUtils.isEmpty(seriesNames)){
			return lstSeriesNode;
		}
		
		for (int i = 0; i < seriesNames.size(); i++) {
			List<PointNode> lstPointNode = new ArrayList<PointNode>();
			String dataValue = null;
			// The loop runs over indexNames, so a data row longer than the index list is cut off,
			// and a shorter one throws.
			for (int j = 0; j < indexNames.size(); j++) {
				dataValue = dataList.get(i).get(j);
				// When StringUtil.checkNull treats the cell as empty, the point is plotted as "0",
				// while its label, if a label list is set, still shows the original cell.
				if(StringUtil.checkNull(dataValue)){
					dataValue = "0";
				}
				PointNode pointNode = new PointNode(indexNames.get(j), dataValue);
				if(dataIdListIsNotEmpty){
					pointNode.setPointId(dataIdList.get(i).get(j));
				}
				if(dataColorListIsNotEmpty){
					pointNode.setPointColor(dataColorList.get(i).get(j));
				}
				if(dataLabelListIsNotEmpty){
					pointNode.setLabel(dataLabelList_.get(i).get(j));
				}
				
				if(dataToolTipListIsNotEmpty){
					pointNode.setToolTip(dataToolTipList_.get(i).get(j));
				}
				
				lstPointNode.add(pointNode);
			}
			
			SeriesNode seriesNode = null;
			// The constructor depends on which lists exist. With types and ids, the id form is
			// used; with types only, the typed form; otherwise only the name and points. Ids
			// without types are ignored.
			if(!CollectionUtils.isEmpty(seriesTypes) && !CollectionUtils.isEmpty(seriesIdNames)){
				seriesNode = new SeriesNode(seriesIdNames.get(i), seriesNames.get(i), seriesTypes.get(i), lstPointNode);
			}else if(!CollectionUtils.isEmpty(seriesTypes)){
				seriesNode = new SeriesNode(seriesNames.get(i), seriesTypes.get(i), lstPointNode);
			}else{
				seriesNode = new SeriesNode(seriesNames.get(i), lstPointNode);
			}
			
			// The label comes from seriesLabelList, separate from the per-point labels set above.
			if(seriesLabelListIsNotEmpty){
				seriesNode.setLabel(seriesLabelList_.get(i));
			}
			
			// Checked per series, so only some series can be moved to extra axes. A non-empty list
			// must still have an entry for each series.
			if(!CollectionUtils.isEmpty(extraYaxisNameList) && !StringUtil.checkNull(extraYaxisNameList.get(i))){
				seriesNode.setyAxis(extraYaxisNameList.get(i));
			}
			
			if(!CollectionUtils.isEmpty(extraSeriesTooltip) && !StringUtil.checkNull(extraSeriesTooltip.get(i))){
				seriesNode.setSeriesTooltip(extraSeriesTooltip.get(i));
			}
			
			lstSeriesNode.add(seriesNode);
		}
		return lstSeriesNode;
	}
	
	/**
	 * Rebuilds the series from the current lists, so call it after all data, id, color, label and
	 * tooltip lists are final.
	 */
	public void loadSeriesNodeList(){
		this.setLstSeriesNode(convert2SeriesNodeList());
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public List<SeriesNode> getLstSeriesNode() {
		return lstSeriesNode;
	}

	public void setLstSeriesNode(List<SeriesNode> lstSeriesNode) {
		this.lstSeriesNode = lstSeriesNode;
	}

	public Boolean getIs3d() {
		return is3d;
	}

	public void setIs3d(Boolean is3d) {
		this.is3d = is3d;
	}

	public Integer getChartType() {
		return chartType;
	}

	public void setChartType(Integer chartType) {
		this.chartType = chartType;
	}

	public Boolean getAnimation() {
		return animation;
	}

	public void setAnimation(Boolean animation) {
		this.animation = animation;
	}

	public String getxRotate() {
		return xRotate;
	}

	public void setxRotate(String xRotate) {
		this.xRotate = xRotate;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getLabelSetting() {
		return labelSetting;
	}

	public void setLabelSetting(String labelSetting) {
		this.labelSetting = labelSetting;
	}

	public String getxZoom() {
		return xZoom;
	}

	public void setxZoom(String xZoom) {
		this.xZoom = xZoom;
	}

	public String getLegend() {
		return legend;
	}

	public void setLegend(String legend) {
		this.legend = legend;
	}

	public String getInsideLabel() {
		return insideLabel;
	}

	public void setInsideLabel(String insideLabel) {
		this.insideLabel = insideLabel;
	}

	public Boolean getBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}

	public String getOutsideLabel() {
		return outsideLabel;
	}

	public void setOutsideLabel(String outsideLabel) {
		this.outsideLabel = outsideLabel;
	}

	public Boolean getExplodeOnClick() {
		return explodeOnClick;
	}

	public void setExplodeOnClick(Boolean explodeOnClick) {
		this.explodeOnClick = explodeOnClick;
	}

	public ScaleNode getxScale() {
		return xScale;
	}

	public void setxScale(ScaleNode xScale) {
		this.xScale = xScale;
	}

	public ScaleNode getyScale() {
		return yScale;
	}

	public void setyScale(ScaleNode yScale) {
		this.yScale = yScale;
	}

	public LabelsNode getyLabels() {
		return yLabels;
	}

	public void setyLabels(LabelsNode yLabels) {
		this.yLabels = yLabels;
	}

	public List<LineNode> getLines() {
		return lines;
	}

	public void setLines(List<LineNode> lines) {
		this.lines = lines;
	}

	public List<ExtraYaxisNode> getExtraYaxisNodeList() {
		return extraYaxisNodeList;
	}

	public void setExtraYaxisNodeList(List<ExtraYaxisNode> extraYaxisNodeList) {
		this.extraYaxisNodeList = extraYaxisNodeList;
	}

	public List<String> getExtraYaxisNameList() {
		return extraYaxisNameList;
	}

	public void setExtraYaxisNameList(List<String> extraYaxisNameList) {
		this.extraYaxisNameList = extraYaxisNameList;
	}

	public List<CircularNode> getCirculars() {
		return circulars;
	}

	public void setCirculars(List<CircularNode> circulars) {
		this.circulars = circulars;
	}

	public String getMarginAll() {
		return marginAll;
	}

	public void setMarginAll(String marginAll) {
		this.marginAll = marginAll;
	}

	public String getNoData() {
		return noData;
	}

	public void setNoData(String noData) {
		this.noData = noData;
	}

	public LegendNode getLegendNode() {
		return legendNode;
	}

	public void setLegendNode(LegendNode legendNode) {
		this.legendNode = legendNode;
	}

	public String getLabelFontSize() {
		return labelFontSize;
	}

	public void setLabelFontSize(String labelFontSize) {
		this.labelFontSize = labelFontSize;
	}

	public String getxLabelWidth() {
		return xLabelWidth;
	}

	public void setxLabelWidth(String xLabelWidth) {
		this.xLabelWidth = xLabelWidth;
	}

	public List<String> getExtraSeriesTooltip() {
		return extraSeriesTooltip;
	}

	public void setExtraSeriesTooltip(List<String> extraSeriesTooltip) {
		this.extraSeriesTooltip = extraSeriesTooltip;
	}

	public Boolean getCheckEmpty() {
		return checkEmpty;
	}

	public void setCheckEmpty(Boolean checkEmpty) {
		this.checkEmpty = checkEmpty;
	}

	public Integer getChartCatgory() {
		return chartCatgory;
	}

	public void setChartCatgory(Integer chartCatgory) {
		this.chartCatgory = chartCatgory;
	}

	/**
	 * The setter replaces the whole list, and convert2SeriesNodeList reads it as a two-level
	 * [series][index] list.
	 */
	public List getDataLabelList() {
		return dataLabelList;
	}

	public void setDataLabelList(List dataLabelList) {
		this.dataLabelList = dataLabelList;
	}

	public List getDataToolTipList() {
		return dataToolTipList;
	}

	public void setDataToolTipList(List dataToolTipList) {
		this.dataToolTipList = dataToolTipList;
	}

	/**
	 * One entry per series, read by position in convert2SeriesNodeList.
	 */
	public List getSeriesLabelList() {
		return seriesLabelList;
	}

	public void setSeriesLabelList(List seriesLabelList) {
		this.seriesLabelList = seriesLabelList;
	}

	public String getxLabelFormat() {
		return xLabelFormat;
	}

	public void setxLabelFormat(String xLabelFormat) {
		this.xLabelFormat = xLabelFormat;
	}

	public String getGroupPadding() {
		return groupPadding;
	}

	public void setGroupPadding(String groupPadding) {
		this.groupPadding = groupPadding;
	}

	public Boolean getPieNoBorder() {
		return pieNoBorder;
	}

	public void setPieNoBorder(Boolean pieNoBorder) {
		this.pieNoBorder = pieNoBorder;
	}
	
	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	/**
	 * Narrows the inherited clone so callers get an AnyChart without casting; it relies on Chart's
	 * clone producing an AnyChart for this instance.
	 */
	@Override
	public AnyChart clone() throws CloneNotSupportedException {
		return (AnyChart) super.clone();
	}
}
