package com.rentedex.ctp.report.chart2.bo.serie.gaugeSerie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的仪表盘的详情（数值显示）。
 */
@XStreamAlias("Detail")
public class Detail extends Base<Detail> {

	private static final long serialVersionUID = 1L;
}
