package com.rentedex.ctp.report.chart2.bo.style;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形的文字样式。
 */
@XStreamAlias("TextStyle")
public class TextStyle extends Base<TextStyle> {

	private static final long serialVersionUID = 1L;
}
