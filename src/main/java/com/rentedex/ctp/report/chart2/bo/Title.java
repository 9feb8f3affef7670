package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的标题。
 */
@XStreamAlias("Title")
public class Title extends Base<Title> {

	private static final long serialVersionUID = 1L;

}
