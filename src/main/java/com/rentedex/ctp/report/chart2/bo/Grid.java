package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的直角坐标系的网格。
 */
@XStreamAlias("Grid")
public class Grid extends Base<Grid> {

	private static final long serialVersionUID = 1L;
}
