/*
 * Bean for a chart's data zoom settings, serialized by XStream under the alias DataZoom, with
 * orientation, position, size and range held as strings and set through chainable setters.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("DataZoom")
public class DataZoom extends Base<DataZoom> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Starts true and stays so unless setShow(false) is called.
     */
    private boolean show = true;
    private String orient;
    private String x;
    private String y;
    private String height;
    private String width;
    /**
     * start and end are held as text and passed on unchanged; nothing here checks that start lies
     * below end.
     */
    private String start;
    private String end;
    public boolean isShow() {
        return show;
    }
    public DataZoom setShow(boolean show) {
        this.show = show;
        return this;
    }
    public String getOrient() {
        return orient;
    }
    public DataZoom setOrient(String orient) {
        this.orient = orient;
        return this;
    }
    public String getX() {
        return x;
    }
    public DataZoom setX(String x) {
        this.x = x;
        return this;
    }
    public String getY() {
        return y;
    }
    public DataZoom setY(String y) {
        this.y = y;
        return this;
    }
    public String getHeight() {
        return height;
    }
    public DataZoom setHeight(String height) {
        this.height = height;
        return this;
    }
    public String getWidth() {
        return width;
    }
    public DataZoom setWidth(String width) {
        this.width = width;
        return this;
    }
    public String getStart() {
        return start;
    }
    public DataZoom setStart(String start) {
        this.start = start;
        return this;
    }
    public String getEnd() {
        return end;
    }
    public DataZoom setEnd(String end) {
        this.end = end;
        return this;
    }
}
