/*
 * Settings held by ChartBO through setNoDataOption: a text, x and y positions as strings, and a
 * TextStyle, each with a setter that returns this instance for chaining.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.rentedex.ctp.report.chart2.bo.style.TextStyle;

public class NoDataOption extends Base<NoDataOption> {
    private static final long serialVersionUID = 1L;
    /**
     * Unlike ChartBO.getNoDataText, this text is returned as stored, with no ResourceUtil lookup.
     */
    private String text;
    private String x;
    private String y;
    private TextStyle textStyle;
    public String getText() {
        return text;
    }
    public NoDataOption setText(String text) {
        this.text = text;
        return this;
    }
    public String getX() {
        return x;
    }
    public NoDataOption setX(String x) {
        this.x = x;
        return this;
    }
    public String getY() {
        return y;
    }
    public NoDataOption setY(String y) {
        this.y = y;
        return this;
    }
    public TextStyle getTextStyle() {
        return textStyle;
    }
    public NoDataOption setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }
}
