package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

/**
 * templates XMLNode<br/>
 */
public class TemplatesNode extends XMLNode {

}
