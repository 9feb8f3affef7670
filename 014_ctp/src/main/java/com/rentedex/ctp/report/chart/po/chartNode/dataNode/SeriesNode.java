/*
 * Builds the XML text for one chart data series as a `<series>` element. Its attributes come from
 * the id, name, y-axis and type fields, plus a palette attribute decided from chart-wide settings
 * in the passed Properties. Optional label, marker and tooltip children follow, then each
 * PointNode's own XML in list order. Text taken from fields is escaped with
 * StringEscapeUtils.escapeXml before it goes into attributes or elements.
 */
package com.rentedex.ctp.report.chart.po.chartNode.dataNode;

import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.seriesNode.PointNode;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;
import java.util.Properties;

/**
 * chart 数据内容系列结点
 * 
 */
public class SeriesNode extends XMLNode {

	private static final long serialVersionUID = -6743833282357117L;

	// 系列id
	private String seriesId;

	// 系列名称
	private String seriesName;

	// 系列类型
	private Integer seriesType;

	// 坐标轴
	private String yAxis;

	/**
	 * Raw text copied, after escaping, into the enabled attribute of a `<marker>` child; null or
	 * empty omits the marker.
	 */
	private String marker_enabled;

	// 数据点集
	private List<PointNode> lstPointNode;

	// 系列配色方案
	private String palette = "default";

	/**
	 * Format text for the series tooltip; when set, the plain tooltip is disabled and this format
	 * goes in an extra tooltip instead.
	 */
	private String seriesTooltip;

	/**
	 * Only "true" or "false", in any case, produce a `<label>` child; any other text produces
	 * none.
	 */
	private String label;

	/**
	 * The point list is stored as given, not copied, so later changes to it show up in the XML.
	 */
	public SeriesNode(String seriesName, Integer seriesType, List<PointNode> lstPointNode) {
		this.seriesName = seriesName;
		this.seriesType = seriesType;
		this.lstPointNode = lstPointNode;
	}

	public SeriesNode(String seriesId, String seriesName, Integer seriesType, List<PointNode> lstPointNode) {
		this.seriesId = seriesId;
		this.seriesName = seriesName;
		this.seriesType = seriesType;
		this.lstPointNode = lstPointNode;
	}

	/**
	 * Without a series type, getXmlStr writes no type attribute for this series.
	 */
	public SeriesNode(String seriesName, List<PointNode> lstPointNode) {
		this.seriesName = seriesName;
		this.lstPointNode = lstPointNode;
	}

	public SeriesNode(String seriesId, String seriesName, List<PointNode> lstPointNode) {
		this.seriesId = seriesId;
		this.seriesName = seriesName;
		this.lstPointNode = lstPointNode;
	}

	public String getXmlStr(Properties properties) {
		StringBuilder sbXML = new StringBuilder("<series ");
		if (!StringUtil.checkNull(this.seriesId)) {
			sbXML.append("id='").append(StringEscapeUtils.escapeXml(this.seriesId.trim())).append("' ");
		}
		if (!StringUtil.checkNull(this.seriesName)) {
			sbXML.append("name='").append(StringEscapeUtils.escapeXml(this.seriesName)).append("' ");
		}
		if (!StringUtil.checkNull(this.yAxis)) {
			sbXML.append("y_axis='").append(StringEscapeUtils.escapeXml(this.yAxis)).append("' ");
		}

		// The properties must hold a numeric "chartType", or Integer.valueOf throws
		// NumberFormatException before any output is returned.
		int defaultChartType = Integer.valueOf(properties.getProperty("chartType"));
		String legend = properties.getProperty("legend");
		boolean barOrColumn = defaultChartType == ChartTypeEnum.column.getKey() || defaultChartType == ChartTypeEnum.column_cylinder.getKey()
		        || defaultChartType == ChartTypeEnum.bar.getKey() || defaultChartType == ChartTypeEnum.bar_cylinder.getKey();
		// Palette is written only for a single-series bar or column chart without a legend. For
		// example, chartType set to the column key, legend absent and seriesNums "1" gives
		// palette='default'. With legend "true", or with seriesNums "2", no palette attribute is
		// written.
		if (!"true".equals(legend) && barOrColumn && "1".equals(properties.getProperty("seriesNums"))) {
			sbXML.append("palette='").append("default").append("' ");
		}

		// A null or 0 type writes no type attribute; so does any code not matched below.
		if (this.seriesType != null && this.seriesType != 0) {
			if (ChartTypeEnum.column.getKey() == this.seriesType || ChartTypeEnum.bar.getKey() == this.seriesType) {
				sbXML.append("type='Bar' ");
			} else if (ChartTypeEnum.column_cylinder.getKey() == this.seriesType || ChartTypeEnum.bar_cylinder.getKey() == this.seriesType) {
				// Cylinder variants are still type Bar, with the shape given by a separate
				// shape_type attribute.
				sbXML.append("type='Bar' ").append("shape_type='").append("Cylinder").append("' ");
			} else if (ChartTypeEnum.area_horizontal.getKey() == this.seriesType || ChartTypeEnum.area_vertical.getKey() == this.seriesType) {
				sbXML.append("type='Area' ");
			} else if (ChartTypeEnum.line_horizontal.getKey() == this.seriesType || ChartTypeEnum.line_vertical.getKey() == this.seriesType) {
				sbXML.append("type='Line' ");
			} else if (ChartTypeEnum.spline_horizontal.getKey() == this.seriesType || ChartTypeEnum.spline_vertical.getKey() == this.seriesType) {
				sbXML.append("type='Spline' ");
			} else if (ChartTypeEnum.marker_horizontal.getKey() == this.seriesType || ChartTypeEnum.marker_vertical.getKey() == this.seriesType) {
				sbXML.append("type='Marker' ");
			}
		}

		// The start tag closes here, so every attribute must be added above and every child
		// element below.
		sbXML.append(">");

		if (!StringUtil.checkNull(this.label)) {
			if ("true".equalsIgnoreCase(this.label)) {
				sbXML.append("<label enabled='true' />");
			} else if ("false".equalsIgnoreCase(label)) {
				sbXML.append("<label enabled='false' />");
			}
		}

		if (!StringUtil.checkNull(this.marker_enabled)) {
			sbXML.append("<marker enabled='").append(StringEscapeUtils.escapeXml(this.marker_enabled)).append("'/>");
		}

		// The text is placed as the format of an extra tooltip, and the default tooltip is turned
		// off so only this one shows.
		if (!StringUtil.checkNull(this.seriesTooltip)) {
			sbXML.append("<tooltip enabled='false' />");
			sbXML.append("<extra_tooltips>");
			sbXML.append("<tooltip enabled='true'>");
			sbXML.append("<format>").append(StringEscapeUtils.escapeXml(this.seriesTooltip)).append("</format>");
			sbXML.append("</tooltip>");
			sbXML.append("</extra_tooltips>");
		}

		// A null or empty list gives a series element with no points.
		if (lstPointNode != null && lstPointNode.size() > 0) {
			for (PointNode pointNode : lstPointNode) {
				sbXML.append(pointNode.getXmlStr());
			}
		}
		sbXML.append("</series>");
		return sbXML.toString();
	}

	public String getMarkerEnabled() {
		return marker_enabled;
	}

	public void setMarkerEnabled(String markerEnabled) {
		this.marker_enabled = markerEnabled;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public List<PointNode> getLstPointNode() {
		return lstPointNode;
	}

	public void setLstPointNode(List<PointNode> lstPointNode) {
		this.lstPointNode = lstPointNode;
	}

	public Integer getSeriesType() {
		return seriesType;
	}

	public void setSeriesType(Integer seriesType) {
		this.seriesType = seriesType;
	}

	public String getyAxis() {
		return yAxis;
	}

	public void setyAxis(String yAxis) {
		this.yAxis = yAxis;
	}

	public String getPalette() {
		return palette;
	}

	public void setPalette(String palette) {
		this.palette = palette;
	}

	public String getSeriesTooltip() {
		return seriesTooltip;
	}

	public void setSeriesTooltip(String seriesTooltip) {
		this.seriesTooltip = seriesTooltip;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
