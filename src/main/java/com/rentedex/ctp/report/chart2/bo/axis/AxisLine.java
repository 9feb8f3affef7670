package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的坐标轴线。
 */
@XStreamAlias("AxisLine")
public class AxisLine extends Base<AxisLine> {

	private static final long serialVersionUID = 1L;
}
