package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的坐标轴刻度。
 */
@XStreamAlias("AxisTick")
public class AxisTick extends Base<AxisTick> {

	private static final long serialVersionUID = 1L;
}
