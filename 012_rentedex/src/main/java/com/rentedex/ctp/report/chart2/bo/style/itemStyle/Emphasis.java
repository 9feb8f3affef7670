/*
 * Highlight item style; inherits every setting from Style, whose chained setters here return
 * Emphasis.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 *         项目高亮样式
 */
@XStreamAlias("Emphasis")
public class Emphasis extends Style<Emphasis> {

    private static final long serialVersionUID = 4869250787605542617L;

}
