/*
 * Produces the settings element of the chart XML from a few text fields and an animation flag.
 * getXmlStr always writes an animation element and a context menu with version info and the about
 * entry turned off. It adds menu item labels only when they are set, and a no-data label only when
 * noDate is filled in. The constructor sets only the animation flag; the menu texts and noDate
 * come through setters before serialization.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * 全局设置节点
 */
public class SettingsNode extends XMLNode{

	private static final long serialVersionUID = 1249525444156071166L;
	
	private String saveAsImageItemText; // 保存为图片
	private String printChartItemText; // 打印
	private String saveAsPDFItemText; // 另存为PDF
	/**
	 * Either the word true, meaning use the localized default no-data text, or the literal label
	 * to show; see getXmlStr.
	 */
	private String noDate;
	private Boolean animation;
	
	/**
	 * 全局设置节点
	 */
	public SettingsNode(Boolean animation){
		this.animation = animation;
	}



	public String getSaveAsImageItemText() {
		return saveAsImageItemText;
	}

	public void setSaveAsImageItemText(String saveAsImageItemText) {
		this.saveAsImageItemText = saveAsImageItemText;
	}

	public String getPrintChartItemText() {
		return printChartItemText;
	}

	public void setPrintChartItemText(String printChartItemText) {
		this.printChartItemText = printChartItemText;
	}

	public String getSaveAsPDFItemText() {
		return saveAsPDFItemText;
	}

	public void setSaveAsPDFItemText(String saveAsPDFItemText) {
		this.saveAsPDFItemText = saveAsPDFItemText;
	}

	public String getNoDate() {
		return noDate;
	}



	public void setNoDate(String noDate) {
		this.noDate = noDate;
	}



	public Boolean getAnimation() {
		return animation;
	}



	public void setAnimation(Boolean animation) {
		this.animation = animation;
	}



	public String getXmlStr() {
		StringBuilder sbXML = new StringBuilder("<settings>");
		// A null flag is written the same as false, so animation is on only when Boolean.TRUE was
		// set.
		if(animation != null){// 动画效果
			sbXML.append("<animation enabled='").append(String.valueOf(animation)).append("' />");
		} else {
			sbXML.append("<animation enabled='false' />");
		}
		sbXML.append("<context_menu version_info='false' about_anychart='false'>");
		// Each menu label is written inside CDATA only when it is non-null and non-empty; when the
		// element is left out, that menu item's text does not appear in the XML.
		if(saveAsImageItemText != null && !"".equals(saveAsImageItemText)){
			sbXML.append("<save_as_image_item_text><![CDATA[");
			sbXML.append(saveAsImageItemText);
			sbXML.append("]]></save_as_image_item_text>");
		}
		if(printChartItemText != null && !"".equals(printChartItemText)){
			sbXML.append("<print_chart_item_text><![CDATA[");
			sbXML.append(printChartItemText);
			sbXML.append("]]></print_chart_item_text>");
		}
		if(saveAsPDFItemText != null && !"".equals(saveAsPDFItemText)){
			sbXML.append("<save_as_pdf_item_text><![CDATA[");
			sbXML.append(saveAsPDFItemText);
			sbXML.append("]]></save_as_pdf_item_text>");
		}
		sbXML.append("</context_menu>");
		
		if(!StringUtil.checkNull(noDate)){
			sbXML.append("<no_data show_waiting_animation='false'>");
			sbXML.append("<label>");
			// The comparison ignores case, so TRUE or True also selects the resource text under
			// report.chart.noData; any other value, such as No records, is written as the label
			// text.
			if("true".equalsIgnoreCase(noDate)){
				sbXML.append("<text>").append(ResourceUtil.getString("report.chart.noData")).append("</text>");
			}else{
				sbXML.append("<text>").append(noDate).append("</text>");
			}
			sbXML.append("</label>");
			sbXML.append("</no_data>");
		}
		
		sbXML.append("</settings>");
		
		return sbXML.toString();
	}

	
	
}
