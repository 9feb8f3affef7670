package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

/**
 * 每个Chart显示边距 类
 */
public class MarginNode extends XMLNode {

}
