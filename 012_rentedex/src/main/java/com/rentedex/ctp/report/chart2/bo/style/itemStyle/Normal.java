/*
 * Normal item style; inherits every setting from Style, whose chained setters here return Normal.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 项目常规样式
 *
 */
@XStreamAlias("Normal")
public class Normal extends Style<Normal>
{

    private static final long serialVersionUID = 5329391965807270781L;

}
