package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.core.po.XMLNode;

/**
 * dashboard 画布
 */
public class DashboardNode extends XMLNode {

}
