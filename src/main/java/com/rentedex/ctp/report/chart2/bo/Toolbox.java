package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的工具栏。
 */
@XStreamAlias("Toolbox")
public class Toolbox extends Base<Toolbox> {

	private static final long serialVersionUID = 1L;
}
