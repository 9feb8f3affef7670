/*
 * AnyChart holds a chart's data and display settings and turns that data into series and point
 * nodes. Its constructors fill the inherited series names, index names and value grid, either from
 * plain lists or by copying another Chart. A copy can be transposed so that series and index
 * categories trade places. While copying, the constructors also build per-point label and tooltip
 * grids. convert2SeriesNodeList walks these grids and builds one SeriesNode per series with one
 * PointNode per index. loadSeriesNodeList must be called after the data and optional per-point
 * lists are set, because it overwrites lstSeriesNode with a fresh conversion.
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

	private Boolean is3d = false;

	/**
	 * Starts as the column chart key, so a chart shows as columns unless setChartType is called.
	 */
	private Integer chartType = ChartTypeEnum.column.getKey();// AnyChart 图形类型

	private Boolean animation;// 是否显示图形出现动画效果

	private String subtitle;// 子标题

	private String footer;// 页脚

	private String toolTip;// 显示工具提示的方式

	private String labelSetting;// 标签设置

	private String insideLabel;// 中心显示

	private String outsideLabel;// 图外显示

	private String labelFontSize;// 标签字体大小

	private String xRotate;// x轴上刻度文字的旋转角度

	private String xZoom;// 启用x轴拖动与缩放控制功能

	private String xLabelWidth;// x轴的文字的宽度

	private String xLabelFormat;

	private String groupPadding;

	private String background;

	private String legend = "";// 图例的位置与方式

	private LegendNode legendNode;

	private Boolean border;// 图外显示边框

	private Boolean pieNoBorder = false;

	private String marginAll;

	private Boolean explodeOnClick = true;// 点击饼形图的点时是否分离该点

	/**
	 * Output of loadSeriesNodeList, or the list passed to the series-node constructor; it is not
	 * kept in step with the inherited data lists.
	 */
	private List<SeriesNode> lstSeriesNode;

	private ScaleNode xScale;
	private ScaleNode yScale;

	private LabelsNode yLabels;

	private List<LineNode> lines;// 线条定义

	private List<ExtraYaxisNode> extraYaxisNodeList;

	/**
	 * Indexed by series position in convert2SeriesNodeList; an empty entry leaves that series
	 * without an extra y axis.
	 */
	private List<String> extraYaxisNameList;// 各系列对应的扩展Y轴名称

	/**
	 * Indexed by series position like extraYaxisNameList; an empty entry leaves that series
	 * without a series tooltip.
	 */
	private List<String> extraSeriesTooltip;// 各系列的提示信息

	List<CircularNode> circulars = new ArrayList<CircularNode>();

	/**
	 * Looked up through ResourceUtil each time an instance is created, so it takes the text for
	 * the locale in effect at construction.
	 */
	private String noData = ResourceUtil.getString("report.chart.noData");

	private Boolean checkEmpty = true;

	private Integer chartCatgory;// 用来记录图形的种类

	/**
	 * Grid of per-point labels, one inner list per series and one entry per index, read as
	 * dataLabelList.get(i).get(j) during conversion.
	 */
	private List dataLabelList = new ArrayList();

	/**
	 * Grid of per-point tooltip templates with the same shape as dataLabelList.
	 */
	private List dataToolTipList = new ArrayList();

	/**
	 * One label per series, read by series position during conversion.
	 */
	private List seriesLabelList = new ArrayList();

	public AnyChart() {
		super();
	}

	public AnyChart(final String title, final String xTitle, final String yTitle, final List<String> seriesNames, final List<String> indexNames, final List<List<String>> dataList) {
		super.setTitle(title);
		super.setxTitle(xTitle);
		super.setyTitle(yTitle);
		super.setSeriesNames(seriesNames);
		super.setDataList(dataList);
		super.setIndexNames(indexNames);
	}

	public AnyChart(final List<String> seriesNames, final List<String> indexNames, final List<List<String>> data) {
		super.setSeriesNames(seriesNames);
		super.setDataList(data);
		super.setIndexNames(indexNames);
	}

	/**
	 * Builds a chart with a single series whose name is the empty string and whose values are
	 * data, one value per entry of indexNames.
	 */
	public AnyChart(final List<String> indexNames, final List<String> data) {
		List<String> seriesNames = new ArrayList<String>();
		seriesNames.add("");
		List<String> indexNames_ = indexNames;
		List<List<String>> dataList = new ArrayList<List<String>>();
		dataList.add(data);
		super.setSeriesNames(seriesNames);
		super.setDataList(dataList);
		super.setIndexNames(indexNames_);
	}

	/**
	 * Sets only the ready-made series nodes; the inherited names and data lists are left as the
	 * superclass sets them.
	 */
	public AnyChart(final List<SeriesNode> lstSeriesNode) {
		this.setLstSeriesNode(lstSeriesNode);
	}

	/**
	 * Copies chart's name, names and data; when isRevert is true it transposes the grid so series
	 * become index categories and index categories become series.
	 */
	public AnyChart(final Chart chart, boolean isRevert) {
		this.setName(chart.getName());
		if (!isRevert) {
			// 进行正常图形转换
			// 直接使用Chart上的多系列下的数据进行转换
			this.setSeriesNames(chart.getSeriesNames());

			this.setIndexNames(chart.getIndexNames());

			// The label grid is the source chart's data list itself, not a copy, so its raw
			// strings serve as point labels.
			this.setDataLabelList(chart.getDataList());

			for (Object datas : chart.getDataList()) {
				List<String> dataToolTips = new ArrayList<String>();

				for (String data : (List<String>) datas) {
					// Each tooltip is the fixed prefix followed by the raw value, e.g. "5" gives
					// "{%Name}-{%SeriesName}-5".
					dataToolTips.add(new StringBuilder("{%Name}-{%SeriesName}-").append(data).toString());
				}

				this.getDataToolTipList().add(dataToolTips);

			}

			// Appends to the list returned by getDataList, so values are added after any rows it
			// already holds; each value goes through ReportUtils.getDecimalStr with a comma
			// argument.
			for (Object datas : chart.getDataList()) {
				List<String> datasNew = new ArrayList<String>();
				for (String data : (List<String>) datas) {
					datasNew.add(ReportUtils.getDecimalStr(data, ","));
				}

				this.getDataList().add(datasNew);
			}

			this.setDataIdList(chart.getDataIdList());
		} else {
			// 对图形进行系列与横坐标进行转换，系列变横坐标，横坐标变系列
			// 故需多系列下的数据需进行相应转换
			this.setSeriesNames(chart.getIndexNames());
			this.setIndexNames(chart.getSeriesNames());

			// With no rows only the swapped names are set, and the label, tooltip, data and id
			// grids keep their defaults.
			if (chart.getDataList().size() > 0) {
				List dataLabelListNew = new ArrayList();
				List dataToolTipListNew = new ArrayList();
				List dataListNew = new ArrayList();
				List dataIdListNew = new ArrayList();

				// The number of new series is the length of the first source row, so every source
				// row must have at least that many entries. Example: 2 series of 3 values give 3
				// new series of 2 values each.
				for (int i = 0; i < ((List) chart.getDataList().get(0)).size(); i++) {
					List dataLabelsNew = new ArrayList();
					List dataToolTipsNew = new ArrayList();
					List datasNew = new ArrayList();
					List dataIdsNew = new ArrayList();

					for (Object objects : chart.getDataList()) {
						if (objects instanceof List) {
							String val = "";
							// A null cell becomes the empty string before it is used for the
							// label, the tooltip and the numeric value.
							if (((List) objects).get(i) != null)
								val = String.valueOf(((List) objects).get(i));
							dataLabelsNew.add(val);
							dataToolTipsNew.add(new StringBuilder("{%Name}-{%SeriesName}-").append(val).toString());
							datasNew.add(ReportUtils.getDecimalStr(val, ","));
						}
					}

					// Collects column i of the id grid; each source row in getDataIdList must be
					// at least as long as the first data row.
					for (Object objects : chart.getDataIdList()) {
						if (objects instanceof List) {
							dataIdsNew.add(((List) objects).get(i));
						}
					}

					dataLabelListNew.add(dataLabelsNew);
					dataToolTipListNew.add(dataToolTipsNew);
					dataListNew.add(datasNew);
					// A row of ids is added only when the id grid had rows, so with no ids the
					// transposed id grid stays empty rather than filling with empty rows.
					if (!dataIdsNew.isEmpty()) {
						dataIdListNew.add(dataIdsNew);
					}
				}

				this.setDataLabelList(dataLabelListNew);
				this.setDataToolTipList(dataToolTipListNew);
				this.setDataList(dataListNew);
				this.setDataIdList(dataIdListNew);
			}
		}
	}

	/**
	 * Same copy and transpose as the two-argument constructor, except that the transposed branch
	 * handles values differently; isRevert is unboxed, so it must be non-null.
	 */
	public AnyChart(final Chart chart, String reportId, Boolean isRevert) {
		this.setName(chart.getName());

		if (!isRevert) {
			// 进行正常图形转换
			// 直接使用Chart上的多系列下的数据进行转换

			this.setSeriesNames(chart.getSeriesNames());

			this.setIndexNames(chart.getIndexNames());

			this.setDataLabelList(chart.getDataList());

			for (Object datas : chart.getDataList()) {
				List<String> dataToolTips = new ArrayList<String>();

				for (String data : (List<String>) datas) {
					dataToolTips.add(new StringBuilder("{%Name}-{%SeriesName}-").append(data).toString());
				}

				this.getDataToolTipList().add(dataToolTips);

			}

			for (Object datas : chart.getDataList()) {
				List<String> datasNew = new ArrayList<String>();

				for (String data : (List<String>) datas) {
					datasNew.add(ReportUtils.getDecimalStr(data, ","));
				}

				this.getDataList().add(datasNew);
			}

			this.setDataIdList(chart.getDataIdList());
		} else {
			// 对图形进行系列与横坐标进行转换，系列变横坐标，横坐标变系列
			// 故需多系列下的数据需进行相应转换
			this.setSeriesNames(chart.getIndexNames());
			this.setIndexNames(chart.getSeriesNames());

			if (chart.getDataList().size() > 0) {
				List dataLabelListNew = new ArrayList();
				List dataToolTipListNew = new ArrayList();
				List dataListNew = new ArrayList();
				List dataIdListNew = new ArrayList();

				for (int i = 0; i < ((List) chart.getDataList().get(0)).size(); i++) {
					List dataLabelsNew = new ArrayList();
					List dataToolTipsNew = new ArrayList();
					List datasNew = new ArrayList();
					List dataIdsNew = new ArrayList();

					for (Object objects : chart.getDataList()) {
						if (objects instanceof List) {
							// Labels keep the raw cell object, which may be null, rather than an
							// empty-string replacement.
							dataLabelsNew.add(((List) objects).get(i));
							dataToolTipsNew.add(new StringBuilder("{%Name}-{%SeriesName}-").append(((List) objects).get(i)).toString());
							// When the text contains '%', its last character is dropped, so
							// "12.5%" becomes "12.5"; no decimal conversion is applied in this
							// branch.
							String str = ((List) objects).get(i) == null ? "" : ((List) objects).get(i).toString();
							if (str.indexOf('%') != -1) {
								str = str.substring(0, str.length() - 1);
							}
							datasNew.add(str);
						}
					}

					for (Object objects : chart.getDataIdList()) {
						if (objects instanceof List) {
							dataIdsNew.add(((List) objects).get(i));
						}
					}

					dataLabelListNew.add(dataLabelsNew);
					dataToolTipListNew.add(dataToolTipsNew);
					dataListNew.add(datasNew);
					// As in the other constructor, id rows are added only when source ids exist.
					if (!dataIdsNew.isEmpty()) {
						dataIdListNew.add(dataIdsNew);
					}
				}

				this.setDataLabelList(dataLabelListNew);
				this.setDataToolTipList(dataToolTipListNew);
				this.setDataList(dataListNew);
				this.setDataIdList(dataIdListNew);
			}
		}
	}

	/**
	 * Builds one SeriesNode per series name, with one PointNode per index name. Value
	 * dataList[i][j] is paired with index name j. When seriesNames is empty or null the result is
	 * an empty list. Otherwise indexNames must be non-null, and dataList must have a row per
	 * series and an entry per index.
	 */
	private List<SeriesNode> convert2SeriesNodeList() {
		List<String> seriesNames = super.getSeriesNames();
		List<String> indexNames = super.getIndexNames();
		List<List<String>> dataList = super.getDataList();
		List<Integer> seriesTypes = super.getSeriesTypes();
		List<List<String>> dataIdList = super.getDataIdList();
		List<String> seriesIdNames = super.getSeriesIdNames();
		List<String> seriesLabelList_ = this.seriesLabelList;
		List<List<String>> dataColorList = super.getDataColorList();
		List<List<String>> dataLabelList_ = this.dataLabelList;
		List<List<String>> dataToolTipList_ = this.dataToolTipList;

		// Each optional grid is checked once; when a grid is non-empty it is read at [i][j], so it
		// must have the same shape as the data grid.
		boolean seriesLabelListIsNotEmpty = CollectionUtils.isNotEmpty(seriesLabelList_);
		boolean dataIdListIsNotEmpty = CollectionUtils.isNotEmpty(dataIdList);
		boolean dataColorListIsNotEmpty = CollectionUtils.isNotEmpty(dataColorList);
		boolean dataLabelListIsNotEmpty = CollectionUtils.isNotEmpty(dataLabelList_);
		boolean dataToolTipListIsNotEmpty = CollectionUtils.isNotEmpty(dataToolTipList_);

		List<SeriesNode> lstSeriesNode = new ArrayList<SeriesNode>();

		if (!CollectionUtils.isEmpty(seriesNames)) {
			for (int i = 0; i < seriesNames.size(); i++) {
				List<PointNode> lstPointNode = new ArrayList<PointNode>();
				String dataValue = null;
				for (int j = 0; j < indexNames.size(); j++) {
					dataValue = dataList.get(i).get(j);
					// A value flagged by StringUtil.checkNull is replaced with "0", so the point
					// is still created at zero rather than skipped.
					if (StringUtil.checkNull(dataValue)) {
						dataValue = "0";
					}

					PointNode pointNode = new PointNode(indexNames.get(j), dataValue);

					// 处理扩展特性
					if (dataIdListIsNotEmpty) {
						pointNode.setPointId(dataIdList.get(i).get(j));
					}
					// 处理扩展特性
					if (dataColorListIsNotEmpty) {
						pointNode.setPointColor(dataColorList.get(i).get(j));
					}

					if (dataLabelListIsNotEmpty) {
						pointNode.setLabel(dataLabelList_.get(i).get(j));
					}

					if (dataToolTipListIsNotEmpty) {
						pointNode.setToolTip(dataToolTipList_.get(i).get(j));
					}
					lstPointNode.add(pointNode);
				}

				SeriesNode seriesNode = null;

				// Chooses the SeriesNode constructor. It uses the id, name and type form when both
				// series types and series ids are present, and the name and type form when only
				// types are present. Otherwise it uses the name-only form. Present lists must have
				// an entry for every series.
				if (!CollectionUtils.isEmpty(seriesTypes) && !CollectionUtils.isEmpty(seriesIdNames)) {
					seriesNode = new SeriesNode(seriesIdNames.get(i), seriesNames.get(i), seriesTypes.get(i), lstPointNode);
				} else if (!CollectionUtils.isEmpty(seriesTypes)) {
					seriesNode = new SeriesNode(seriesNames.get(i), seriesTypes.get(i), lstPointNode);
				} else {
					seriesNode = new SeriesNode(seriesNames.get(i), lstPointNode);
				}

				if (seriesLabelListIsNotEmpty) {
					seriesNode.setLabel(seriesLabelList_.get(i));
				}

				// A non-empty extra y-axis list must have an entry per series; an entry is applied
				// only when checkNull does not flag it.
				if (!CollectionUtils.isEmpty(this.extraYaxisNameList)) {
					if (!StringUtil.checkNull(this.extraYaxisNameList.get(i))) {
						seriesNode.setyAxis(this.extraYaxisNameList.get(i));
					}
				}

				if (!CollectionUtils.isEmpty(this.extraSeriesTooltip)) {
					if (!StringUtil.checkNull(this.extraSeriesTooltip.get(i))) {
						seriesNode.setSeriesTooltip(this.extraSeriesTooltip.get(i));
					}
				}

				lstSeriesNode.add(seriesNode);
			}
			// This return and the one below give the same list object; the branch only guards the
			// loop.
			return lstSeriesNode;
		}

		return lstSeriesNode;
	}

	/**
	 * Replaces lstSeriesNode with a fresh conversion, discarding any nodes set earlier through the
	 * constructor or setter.
	 */
	public void loadSeriesNodeList() {
		this.setLstSeriesNode(this.convert2SeriesNodeList());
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

	/**
	 * @return the extraSeriesTooltip
	 */
	public List<String> getExtraSeriesTooltip() {
		return extraSeriesTooltip;
	}

	/**
	 * @param extraSeriesTooltip
	 *        the extraSeriesTooltip to set
	 */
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

	public List getDataLabelList() {
		return dataLabelList;
	}

	/**
	 * Stores the reference given; conversion indexes it as a list of lists of strings, one inner
	 * list per series.
	 */
	public void setDataLabelList(List dataLabelList) {
		this.dataLabelList = dataLabelList;
	}

	public List getDataToolTipList() {
		return dataToolTipList;
	}

	public void setDataToolTipList(List dataToolTipList) {
		this.dataToolTipList = dataToolTipList;
	}

	public List getSeriesLabelList() {
		return seriesLabelList;
	}

	/**
	 * Expected to hold one label per series; conversion reads it by series position when it is
	 * non-empty.
	 */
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

}
