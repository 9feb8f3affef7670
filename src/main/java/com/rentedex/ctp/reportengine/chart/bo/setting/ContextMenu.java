package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

/**
 * 图表的右键菜单。
 */
public class ContextMenu extends BaseChartBO {

	private static final long serialVersionUID = 1L;


}
