package com.rentedex.ctp.report.chart2.bo.serie.gaugeSerie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的仪表盘的指针。
 */
@XStreamAlias("Pointer")
public class Pointer extends Base<Pointer> {

	private static final long serialVersionUID = 1L;
}
