/*
 * Builds the chart legend element in one of two ways. getXmlStr takes a legend code string. When
 * StringUtil.checkNull flags that code, the element is assembled from the fields. Otherwise
 * initParamLegend picks a fixed layout from the code's prefix and uses no field except fontSize.
 * On both paths the title is disabled and the font gets the same fixed family and color.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LegendNode extends XMLNode{
	private static final long serialVersionUID = 7298330989104467751L;
	/**
	 * Starts as true, so the field-driven path writes enabled='true' unless a caller sets this to
	 * null.
	 */
	private Boolean enabled=true;
	private String mode;
	private Boolean ignore_auto_item;
	private String position;
	private String align;
	private String padding;
	private String width;
	private String height;
	private String format;
	private Boolean columns_separator;
	private List<LegendItemNode> items;
	private String fontSize = "12";
	
	/**
	 * Returns the finished legend XML. A legend code that is not flagged takes precedence over
	 * every field except fontSize.
	 */
	public String getXmlStr(String legend) {
		StringBuilder xml = new StringBuilder();
		if(!StringUtil.checkNull(legend)){
			this.initParamLegend(xml, legend);
		}else{
			// This path tests attributes with != null rather than StringUtil.checkNull, so an
			// empty string still produces an attribute such as width=''. The format here is
			// written without CDATA.
			xml.append("<legend align_by='Chart' rows_padding='0' ");
			if (enabled != null) {
				xml.append("enabled='").append(enabled).append("' ");
			}
	
			if (mode != null) {
				xml.append("mode='").append(mode).append("' ");
			}
	
			if (ignore_auto_item != null) {
				xml.append("ignore_auto_item='").append(ignore_auto_item).append("' ");
			}
	
			if (position != null) {
				xml.append("position='").append(position).append("' ");
			}
	
			if (align != null) {
				xml.append("align='").append(align).append("' ");
			}
	
			if (padding != null) {
				xml.append("padding='").append(padding).append("' ");
			}
	
			if (width != null) {
				xml.append("width='").append(width).append("' ");
			}
	
			if (height != null) {
				xml.append("height='").append(height).append("' ");
			}
	
			xml.append(">");
	
			xml.append("<title enabled='false' />");
	
			if (format != null) {
				xml.append("<format>").append(format).append("</format>");
			}
	
			// Each LegendItemNode renders itself. A null or empty list leaves out the items
			// wrapper entirely.
			if (!CollectionUtils.isEmpty(items)) {
				xml.append("<items>");
				for (LegendItemNode item : items) {
					xml.append(item.getXmlStr());
				}
				xml.append("</items>");
			}
	
			if (columns_separator != null) {
				xml.append("<columns_separator enabled='").append(columns_separator).append("'/>");
			}
	
			if (!StringUtil.checkNull(fontSize)) {
				xml.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}
	
			xml.append("</legend>");
		}
		return xml.toString();
	}
	
	/**
	 * Branch order matters. 'points_true_Bottom' is tested before 'points_true' because it also
	 * starts with that prefix. Only the exact code 'true_Bottom' reaches the second branch, so
	 * 'true_Bottom_x' takes the first branch and gets width='Bottom_x'.
	 */
	private void initParamLegend(StringBuilder sbXML, String legend) {
		if(legend.startsWith("true") && !"true_Bottom".equals(legend)){
			sbXML.append("<legend enabled='True' align_by='Chart' rows_padding='0' ");
                // Any text after 'true' becomes the width once the 'true_' prefix is dropped. For
                // example, 'true_200' gives width='200', while plain 'true' writes no width.
                if(!StringUtil.checkNull(legend.replaceFirst("true", ""))){
                    sbXML.append("width='").append(legend.replaceFirst("true_", "")).append("'");
                }
			sbXML.append(">");
			sbXML.append("<title enabled='false'/>");

			if(!StringUtil.checkNull(fontSize)){
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}
			sbXML.append("</legend>");
        }else if("true_Bottom".equals(legend)){
			sbXML.append("<legend enabled='True' position='Bottom' align_by='Chart' rows_padding='0' >");
			sbXML.append("<title enabled='false'/>");
			
			if(!StringUtil.checkNull(fontSize)){
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}

			sbXML.append("</legend>");
		}else if(legend.startsWith("points_true_Bottom")){
			sbXML.append("<legend enabled='True' ignore_auto_item='True' position='Bottom' align='Spread' align_by='Chart' rows_padding='0' ");
			// The height is the fourth underscore-separated part. So
			// 'points_true_Bottom_40_noBorder' gives height='40', and because it contains
			// 'noBorder' it also gets a disabled background. A suffix that does not split into at
			// least four parts makes the [3] index throw ArrayIndexOutOfBoundsException.
			if(!StringUtil.checkNull(legend.replaceFirst("points_true_Bottom", ""))){
				sbXML.append("height='").append(legend.split("[_]")[3]).append("'");
			}
			sbXML.append(">");
			if(legend.indexOf("noBorder")>0){
				sbXML.append("<background enabled='false'/>");
			}
			sbXML.append("<columns_separator enabled='false'/>");
			sbXML.append("<title enabled='false' />");
			sbXML.append("<format>{%Icon}{%Name}{thousandsSeparator:,trailingZeros:false}</format>");
			sbXML.append("<items><item source='Points'></item></items>");
			if(!StringUtil.checkNull(fontSize)){
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}
			sbXML.append("</legend>");
		}else if(legend.startsWith("points_true")){
			sbXML.append("<legend enabled='True' ignore_auto_item='True' align_by='Chart' rows_padding='0' ");
			// Uses the same width rule as the plain 'true' code, so 'points_true_150' gives
			// width='150'.
			if(!StringUtil.checkNull(legend.replaceFirst("points_true", ""))){
				sbXML.append("width='").append(legend.replaceFirst("points_true_", "")).append("'");
			}
			sbXML.append(">");
			sbXML.append("<title enabled='false' />");
			sbXML.append("<format>{%Icon}{%Name}{thousandsSeparator:,trailingZeros:false}</format>");
			sbXML.append("<items><item source='Points'></item></items>");
			if(!StringUtil.checkNull(fontSize)){
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}
			sbXML.append("</legend>");
		}else{
			sbXML.append("<legend enabled='True' ignore_auto_item='True' align_by='Chart' rows_padding='0' >");
			sbXML.append("<title enabled='false' />");
			sbXML.append("<format>").append(legend).append("</format>");
			sbXML.append("<items><item source='Points'></item></items>");
			if(!StringUtil.checkNull(fontSize)){
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
			}
			sbXML.append("</legend>");
		}
	}

	public Boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public Boolean getIgnoreAutoItem() {
		return ignore_auto_item;
	}
	public void setIgnoreAutoItem(Boolean ignoreAutoItem) {
		this.ignore_auto_item = ignoreAutoItem;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getPadding() {
		return padding;
	}
	public void setPadding(String padding) {
		this.padding = padding;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public List<LegendItemNode> getItems() {
		return items;
	}
	public void setItems(List<LegendItemNode> items) {
		this.items = items;
	}


	public String getFontSize() {
		return fontSize;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public Boolean getColumnsSeparator() {
		return columns_separator;
	}
	public void setColumnsSeparator(Boolean columnsSeparator) {
		this.columns_separator = columnsSeparator;
	}
}
