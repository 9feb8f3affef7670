/*
 * Adds only a serialVersionUID; everything else is inherited unchanged from XMLNode.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.core.po.XMLNode;

/***
 * 文件名称：StylesNode.java<br>
 *
 * <br>
 */
public class StylesNode extends XMLNode {
    
    private static final long serialVersionUID = 5412807748884386059L;
}
