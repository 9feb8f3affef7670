/*
 * Builds the data_plot_settings element for a chart. It picks a default series type from the main
 * chart type and sets 3D mode. Then it writes one settings block per chart type in the given set,
 * each carrying the same tooltip XML and label settings. Label text comes from insideLabel and
 * outsideLabel through parseLabelXML, which sends "report_true" values to parseReportLabel for
 * labels placed above the point. An isStacked property read from the inherited properties removes
 * labels from bar blocks. A "true_<size>" tooltip writes that size into fontSize during getXmlStr,
 * so the change persists on the object.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.enums.keywords.KeywordsPointEnum;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DataPlotSettingsNode extends XMLNode {
	private static final long serialVersionUID = -6682547278197602766L;
	
	/**
	 * Unboxed in getXmlStr, so it decides between enable_3d_mode='true' and 'false'.
	 */
	private Boolean is3D;

	/**
	 * Accepts "true" (default name and value format), "true_<size>" (same format plus a tooltip
	 * font size), or literal format text.
	 */
	private String toolTip;

	/**
	 * Accepts "true" for a centred value label, "report_true" for a report label above the point,
	 * or literal format text.
	 */
	private String insideLabel;

	private String outsideLabel;

	private Boolean explodeOnClick;

	/**
	 * Used only for the tooltip font; defaults to "12" and can be replaced from the tooltip
	 * string.
	 */
	private String fontSize = "12";
	
	/**
	 * Font size for inside, outside and report labels; labels get no font element while this is
	 * empty.
	 */
	private String labelFontSize;
	
    //z轴比例
    private String zAspectMode;
    
    //组内距离 bar
    private String groupPadding;

    /**
     * Read only for pie and doughnut blocks, where true adds a pie_style whose border is disabled.
     */
    private Boolean pieNoBorder;

	public DataPlotSettingsNode(Boolean is3d) {
		this.is3D = is3d;
	}

	public Boolean getIs3D() {
		return is3D;
	}

	public void setIs3D(Boolean is3d) {
		is3D = is3d;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getLabelFontSize() {
		return labelFontSize;
	}

	public void setLabelFontSize(String labelFontSize) {
		this.labelFontSize = labelFontSize;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getInsideLabel() {
		return insideLabel;
	}

	public void setInsideLabel(String insideLabel) {
		this.insideLabel = insideLabel;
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

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

    public String getzAspectMode() {
        return zAspectMode;
    }

    public void setzAspectMode(String zAspectMode) {
        this.zAspectMode = zAspectMode;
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

    /**
     * defualtChart only chooses default_series_type. Plain and cylinder column/bar types both map
     * to Bar, while pie, doughnut, radar and any other key write no default type.
     */
    public String getXmlStr(int defualtChart, Set<Integer> chartTypeSets) {
		StringBuilder sbXML = new StringBuilder("<data_plot_settings ");
		if (ChartTypeEnum.column.getKey() == defualtChart || ChartTypeEnum.bar.getKey() == defualtChart) {
			sbXML.append("default_series_type='Bar' ");
		}
		else if (ChartTypeEnum.column_cylinder.getKey() == defualtChart || ChartTypeEnum.bar_cylinder.getKey() == defualtChart) {
			sbXML.append("default_series_type='Bar' ");
		}
		else if (ChartTypeEnum.area_horizontal.getKey() == defualtChart || ChartTypeEnum.area_vertical.getKey() == defualtChart) {
			sbXML.append("default_series_type='Area' ");
		}
		else if (ChartTypeEnum.line_horizontal.getKey() == defualtChart ||
				ChartTypeEnum.line_vertical.getKey() == defualtChart) {
			sbXML.append("default_series_type='Line' ");
		}
		else if (ChartTypeEnum.spline_horizontal.getKey() == defualtChart || ChartTypeEnum.spline_vertical.getKey() == defualtChart) {
			sbXML.append("default_series_type='Spline' ");
		}
		else if (ChartTypeEnum.marker_horizontal.getKey() == defualtChart || ChartTypeEnum.marker_vertical.getKey() == defualtChart) {
			sbXML.append("default_series_type='Marker' ");
		}
		
		if (getIs3D()) {
			sbXML.append("enable_3d_mode='true' ");
		}
		else {
			sbXML.append("enable_3d_mode='false' ");
		}

		// z_aspect_mode is written only when set, copied as given.
		if (!StringUtils.isEmpty(zAspectMode)) {
		    sbXML.append("z_aspect_mode='").append(zAspectMode).append("' ");
		}
		sbXML.append(">");


		// The tooltip XML is built once and reused in every series block; it stays empty when
		// toolTip is empty.
		String toolTipXML = "";
		//tooltip 配置
		if (!StringUtils.isEmpty(toolTip)) {
			toolTipXML = "<tooltip_settings enabled='true'>";
			toolTipXML += "<format>";
			// For "true" the format joins the name and y-value keywords. For "true_14" it uses the
			// same format and sets fontSize to "14". Any other text is trimmed and used as the
			// format.
			if ("true".equalsIgnoreCase(toolTip)) {
				toolTipXML += KeywordsPointEnum.Name.getValue() + " " + KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}";
			}
			else if (toolTip.startsWith("true_")) {
				//"true_"后为提示字体大小
				String[] spliteToolTips = toolTip.split("_");
				fontSize = spliteToolTips[1];
				toolTipXML += KeywordsPointEnum.Name.getValue() + " " + KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}";
			}else{
				toolTipXML += toolTip.trim();
			}
			toolTipXML += "</format>";
			// The font size is the field value at this point, after any "true_" override.
			if (!StringUtils.isEmpty(fontSize)) {
				toolTipXML += "<font size='" + fontSize + "' />";
			}
			toolTipXML += "</tooltip_settings>";
		}

		// Only "true", in any case, counts as stacked; a missing property counts as not stacked.
		String isStacked = super.getProperties().getProperty("isStacked");
		
		// Blocks follow the set's iteration order, and chart types matching no branch write
		// nothing.
		for (int chartType : chartTypeSets) {
			if (ChartTypeEnum.column.getKey() == chartType ||ChartTypeEnum.bar.getKey() == chartType) {//柱形图、条形图

				sbXML.append("<bar_series ");
				//组内距离
				if(!StringUtils.isEmpty(groupPadding)){
				    sbXML.append("group_padding='").append(groupPadding).append("'");
				}
				
				sbXML.append(">");
				
				sbXML.append(toolTipXML);
				// Stacked bar and column blocks pass null labels, so they contain no
				// label_settings.
				if ("true".equalsIgnoreCase(isStacked)) {
					sbXML.append(parseLabelXML(null, null, chartType));
				}
				else {
					sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
				}
				sbXML.append("</bar_series>");
			}
			else if (ChartTypeEnum.column_cylinder.getKey() == chartType || ChartTypeEnum.bar_cylinder.getKey() == chartType) {//圆柱

				sbXML.append("<bar_series shape_type='Cylinder' ");
				if(!StringUtils.isEmpty(groupPadding)){
				    sbXML.append("group_padding='").append(groupPadding).append("'");
				}
				sbXML.append(">");
				    
				sbXML.append(toolTipXML);
				
				if ("true".equalsIgnoreCase(isStacked)) {
					sbXML.append(parseLabelXML(null, null, chartType));
				}
				else {
					sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
				}
				
				sbXML.append("</bar_series>");
			}
			else if (ChartTypeEnum.area_horizontal.getKey() == chartType || ChartTypeEnum.area_vertical.getKey() == chartType) {
				sbXML.append("<area_series>");

				sbXML.append(toolTipXML);
				sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));

				sbXML.append("</area_series>");
			}
			else if (ChartTypeEnum.line_horizontal.getKey() == chartType ||
					ChartTypeEnum.line_vertical.getKey() == chartType ||
					ChartTypeEnum.spline_horizontal.getKey() == chartType ||
					ChartTypeEnum.spline_vertical.getKey() == chartType) {
				sbXML.append("<line_series>");

				sbXML.append(toolTipXML);
				sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));

				sbXML.append("</line_series>");
			}
			else if (ChartTypeEnum.pie.getKey() == chartType || ChartTypeEnum.doughnut.getKey() == chartType) {
				// Pie and doughnut share one pie_series block, whose explode_on_click is the
				// field's value as text.
				sbXML.append("<pie_series style='default' explode_on_click='").append(explodeOnClick).append("'>");


		        if(pieNoBorder){
		            sbXML.append("<pie_style><border enabled='false'/></pie_style>");
		        }
		        
				sbXML.append(toolTipXML);
				sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
				sbXML.append("</pie_series>");
			}
			else if (ChartTypeEnum.radar.getKey() == chartType) {
				sbXML.append("<line_series>");

				sbXML.append(toolTipXML);
				sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
				sbXML.append("</line_series>");
			}
			else if (ChartTypeEnum.marker_horizontal.getKey() == chartType || ChartTypeEnum.marker_vertical.getKey() == chartType) {
				sbXML.append("<marker_series>");

				sbXML.append(toolTipXML);
				sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
				sbXML.append("</marker_series>");
			}
		}

		sbXML.append("</data_plot_settings>");
		return sbXML.toString();
	}

	/**
	 * The parameters shadow the fields so the stacked branch can pass nulls. An inside label is
	 * written before an outside one, and both may appear.
	 */
	private String parseLabelXML(String insideLabel, String outsideLabel, int chartType) {
		StringBuilder xml = new StringBuilder();

		if (!StringUtils.isEmpty(insideLabel)) {
			//上报表
			if("report_true".equalsIgnoreCase(insideLabel)){
				xml.append(parseReportLabel(insideLabel,chartType));
			}else{
				xml.append("<label_settings enabled='true' rotation='0'>"
						+ "<position anchor='Center' halign='Center' valign='Center' />"
						+ "<format>");
				// "true" gives the y-value keyword with trailingZeros:false; other text is trimmed
				// and used as the format.
				if ("true".equalsIgnoreCase(insideLabel)) {
					xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
				}
				else {
					xml.append(insideLabel.trim());
				}
				xml.append("</format>");
				if (!StringUtils.isEmpty(labelFontSize)) {
					xml.append("<font size='" + labelFontSize + "' />");
				}
				xml.append("</label_settings>");
			}
		}

		if (!StringUtils.isEmpty(outsideLabel)) {
			//上报表
			if("report_true".equalsIgnoreCase(outsideLabel)){
				xml.append(parseReportLabel(outsideLabel,chartType));
			}else{
				// Outside labels set mode='outside' and no explicit position, unlike inside
				// labels, which anchor at the centre.
				xml.append("<label_settings enabled='true' mode='outside'>" + "<format>");
				if ("true".equalsIgnoreCase(outsideLabel)) {
					xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
				}
				else {
					xml.append(outsideLabel.trim());
				}
				xml.append("</format>");
				if (!StringUtils.isEmpty(labelFontSize)) {
					xml.append("<font size='" + labelFontSize + "' />");
				}
				xml.append("</label_settings>");
			}
		}

		return xml.toString();
	}
	
	/**
	 * Writes an outside label anchored at the top centre of the point; "report_true" produces the
	 * y-value keyword format.
	 */
	private String parseReportLabel(String label,int chartType){
		StringBuilder xml = new StringBuilder();
		xml.append("<label_settings enabled='true' mode='outside'>" + "<format>");
		if ("report_true".equalsIgnoreCase(label)) {
			xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
		}
		else {
			xml.append(label.trim());
		}
		xml.append("</format>");
		if (!StringUtils.isEmpty(labelFontSize)) {
			xml.append("<font size='" + labelFontSize + "' />");
		}
		// Bar, column and both cylinder kinds use padding -2; every other chart type uses padding
		// 1.
		if (ChartTypeEnum.column.getKey() == chartType ||ChartTypeEnum.bar.getKey() == chartType
				|| ChartTypeEnum.column_cylinder.getKey() == chartType || ChartTypeEnum.bar_cylinder.getKey() == chartType) {
			xml.append("<position anchor='CenterTop' valign='Top' halign='Center' padding='-2'/>");// 柱形图条形图圆柱 圆柱上
		}else{
			xml.append("<position anchor='CenterTop' valign='Top' halign='Center' padding='1'/>");
		}
		xml.append("</label_settings>");
		return xml.toString();
	}

}
