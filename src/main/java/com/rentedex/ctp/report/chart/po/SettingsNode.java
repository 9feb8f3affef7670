/*
 * Renders the settings element of an AnyChart document. It holds an animation flag, a context menu
 * with the version and about entries switched off plus optional custom item texts, and an optional
 * no-data message. Only animation is set through the constructor; the other fields come through
 * setters. AnyChartNode appends this output after the charts.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * Settings类 图表设置内容，包含子节点： animation context_menu （右键菜单node） no_data （无数据时的提示内容）<br>
 */
public class SettingsNode extends XMLNode {
    
	private static final long serialVersionUID = 1249525444156071166L;

	/**
	 * Caption for the context menu's save-as-image entry. Its element is written only when the
	 * value is neither null nor empty; the print and PDF captions follow the same rule.
	 */
	private String saveAsImageItemText;
    
    private String printChartItemText;
    
    private String saveAsPDFItemText;
    
    /**
     * No-data message. A null or empty value leaves out the whole no_data block. The text "true",
     * in any letter case, selects the localized default message. Any other value is written as the
     * message itself.
     */
    private String noDate;
    
    /**
     * 加载动画
     */
    private Boolean animation;
    
    public SettingsNode(Boolean animation) {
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
        // A null animation is written as enabled='false', so animation is off unless it was
        // explicitly set. For example, Boolean.TRUE produces enabled='true'.
        if(animation!=null)
        	sbXML.append("<animation enabled='").append(String.valueOf(animation)).append("' />");
        else
        	sbXML.append("<animation enabled='false' />");
        
        // contextMenu
        sbXML.append("<context_menu version_info='false' about_anychart='false'>");
        // Each item text goes inside CDATA, so characters such as & or < in a menu caption reach
        // the chart as text rather than as markup.
        if(saveAsImageItemText != null && !"".equals(saveAsImageItemText)) {
            sbXML.append("<save_as_image_item_text><![CDATA[");
            sbXML.append(saveAsImageItemText);
            sbXML.append("]]></save_as_image_item_text>");
        }
        if(printChartItemText != null && !"".equals(printChartItemText)) {
            sbXML.append("<print_chart_item_text><![CDATA[");
            sbXML.append(printChartItemText);
            sbXML.append("]]></print_chart_item_text>");
        }
        if(saveAsPDFItemText != null && !"".equals(saveAsPDFItemText)) {
            sbXML.append("<save_as_pdf_item_text><![CDATA[");
            sbXML.append(saveAsPDFItemText);
            sbXML.append("]]></save_as_pdf_item_text>");
        }
        sbXML.append("</context_menu>");
        
        // 无数据提示，"true" 时使用默认文字
        if(!StringUtils.isEmpty(noDate)) {
            // The waiting animation is turned off whenever a no-data message is shown.
            sbXML.append("<no_data show_waiting_animation='false'>");
            
            sbXML.append("<label>");
            // For example, "TRUE" writes the localized report.chart.noData string, while "No
            // records" is written as-is.
            if("true".equalsIgnoreCase(noDate)) {
                sbXML.append("<text>").append(ResourceUtil.getString("report.chart.noData")).append("</text>");
            } else {
                sbXML.append("<text>").append(noDate).append("</text>");
            }
            sbXML.append("</label>");
            sbXML.append("</no_data>");
        }
        
        sbXML.append("</settings>");
        
        return sbXML.toString();
    }
    
}
