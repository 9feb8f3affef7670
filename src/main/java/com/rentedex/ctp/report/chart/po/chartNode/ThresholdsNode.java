/*
 * Declares the threshold chart node as an XMLNode subtype that adds nothing of its own beyond a
 * serialization id.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.core.po.XMLNode;

/**
 * 阈值节点
 */
public class ThresholdsNode extends XMLNode
{
	private static final long serialVersionUID = 8912030161519578707L;

}
