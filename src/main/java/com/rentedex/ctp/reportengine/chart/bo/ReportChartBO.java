/*
 * Gathers one chart's whole configuration: basic settings, data set, axes, margin, legend, context
 * menu, keyed titles, tooltip and labels. Every part except the margin is created when the object
 * is built, so callers can fetch a part and fill it in without setting it first; the margin stays
 * null until setMargin is called. Getters hand out the held objects themselves, so edits made
 * through them change this chart. Setters replace a part outright, and passing null leaves that
 * part null.
 */
package com.rentedex.ctp.reportengine.chart.bo;

import com.rentedex.ctp.reportengine.chart.bo.axes.Axes;
import com.rentedex.ctp.reportengine.chart.bo.data.DataSet;
import com.rentedex.ctp.reportengine.chart.bo.layout.Margin;
import com.rentedex.ctp.reportengine.chart.bo.setting.BasicSetting;
import com.rentedex.ctp.reportengine.chart.bo.setting.ContextMenu;
import com.rentedex.ctp.reportengine.chart.bo.setting.Labels;
import com.rentedex.ctp.reportengine.chart.bo.setting.Legend;
import com.rentedex.ctp.reportengine.chart.bo.setting.Title;
import com.rentedex.ctp.reportengine.chart.bo.setting.Tooltip;

import java.util.HashMap;
import java.util.Map;

/**
 * 图表显示对象
 * 
 */
public class ReportChartBO  extends  BaseChartBO  {

	/**
	 * Kept fixed so that serialized charts stay readable; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long	serialVersionUID	= -8471305640535762625L;
	/**
	 * 基本设置
	 */
	private BasicSetting basicSetting  = new BasicSetting();
	/**
	 * 数据配置
	 */
	private DataSet dataSet = new DataSet();
	/**
	 * 坐标轴
	 */
	private Axes axes  = new Axes();
	/**
	 * 布局边距设置
	 */
	private Margin margin;
	/**
	 *  图例
	 */
	private Legend legend = new Legend();
	/**
	 * 右键菜单
	 */
	private ContextMenu contextMenu = new ContextMenu();
	/**
	 * 标题
	 */
	private Map<String, Title> titles = new HashMap<String, Title>();
	/**
	 * 提示
	 */
	private Tooltip tooltip =new Tooltip();
	/**
	 * 标签
	 */
	private Labels label=new Labels();



	public BasicSetting getBasicSetting() {
		return basicSetting;
	}
	public void setBasicSetting(BasicSetting basicSetting) {
		this.basicSetting = basicSetting;
	}
	public DataSet getDataSet() {
		return dataSet;
	}
	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}
	public Axes getAxes() {
		return axes;
	}
	public void setAxes(Axes axes) {
		this.axes = axes;
	}
	public Margin getMargin() {
		return margin;
	}
	public void setMargin(Margin margin) {
		this.margin = margin;
	}
	public Legend getLegend() {
		return legend;
	}
	public void setLegend(Legend legend) {
		this.legend = legend;
	}
	public ContextMenu getContextMenu() {
		return contextMenu;
	}
	public void setContextMenu(ContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}
	/**
	 * Titles live in a HashMap keyed by string, so a second title put under an existing key
	 * replaces the first, and iteration order is not defined.
	 */
	public Map<String, Title> getTitles() {
		return titles;
	}
	public void setTitles(Map<String, Title> titles) {
		this.titles = titles;
	}
	public Tooltip getTooltip() {
		return tooltip;
	}

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	public Labels getLabel() {
		return label;
	}

	public void setLabel(Labels label) {
		this.label = label;
	}

	
}
