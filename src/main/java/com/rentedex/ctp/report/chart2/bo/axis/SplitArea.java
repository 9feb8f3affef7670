package com.rentedex.ctp.report.chart2.bo.axis;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的坐标轴的分隔区域。
 */
@XStreamAlias("SplitArea")
public class SplitArea extends Base<SplitArea> {

	private static final long serialVersionUID = 1L;
}
