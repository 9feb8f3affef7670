package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

/**
 * DataSets 类
 */
public class DataSetsNode extends XMLNode {

}
