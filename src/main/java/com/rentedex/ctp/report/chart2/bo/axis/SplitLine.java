package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的坐标轴的分隔线。
 */
@XStreamAlias("SplitLine")
public class SplitLine extends Base<SplitLine> {

	private static final long serialVersionUID = 1L;
}
