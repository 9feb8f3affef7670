package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的系列的标注点。
 */
@XStreamAlias("MarkPoint")
public class MarkPoint extends Base<MarkPoint> {

	private static final long serialVersionUID = 1L;
}
