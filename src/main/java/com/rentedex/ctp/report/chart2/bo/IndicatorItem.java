/*
 * One indicator entry with a text label and optional min and max bounds as strings, serialized by
 * XStream under the alias IndicatorItem.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("IndicatorItem")
public class IndicatorItem extends Base<IndicatorItem> {
    private static final long serialVersionUID = 1L;

    private String text;
    private String min;
    private String max;
    
    public IndicatorItem() {
    }
    
    /**
     * Sets only the text; min and max stay null until their chainable setters are called.
     */
    public IndicatorItem(String text) {
    	this();
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    public String getMin() {
        return min;
    }
    
    public String getMax() {
        return max;
    }
    
    public IndicatorItem setText(String text) {
        this.text = text;
        return this;
    }
    
    public IndicatorItem setMin(String min) {
        this.min = min;
        return this;
    }
    
    public IndicatorItem setMax(String max) {
        this.max = max;
        return this;
    }
}
