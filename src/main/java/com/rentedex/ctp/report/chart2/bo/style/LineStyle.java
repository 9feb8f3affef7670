package com.rentedex.ctp.report.chart2.bo.style;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的线条样式。
 */
@XStreamAlias("LineStyle")
public class LineStyle extends Base<LineStyle> {

	private static final long serialVersionUID = 1L;
}
