/*
 * Holds the settings of one chart axis as a bean with chainable setters, serialized through
 * XStream under the alias Axis. Axes are identified and sorted solely by their order number,
 * because compareTo, equals and hashCode all read that field alone. The static factories create a
 * value axis, or a category axis whose labels are turned into Data entries.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.rentedex.ctp.report.chart2.bo.axis.AxisLabel;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLine;
import com.rentedex.ctp.report.chart2.bo.axis.AxisTick;
import com.rentedex.ctp.report.chart2.bo.axis.Data;
import com.rentedex.ctp.report.chart2.bo.axis.SplitArea;
import com.rentedex.ctp.report.chart2.bo.axis.SplitLine;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Axis")
public class Axis  extends Base<Axis> implements Comparable<Axis>{
    private static final long serialVersionUID = 1L;
    
    /**
     * Position of the axis among a chart's axes; it alone decides sorting and equality.
     */
    private int order = 0;
    private String type;
    private String name;
    private String nameLocation;
    private boolean boundaryGap = true;
    private String min;
    private String max;
    private AxisLine axisLine;
    private AxisTick axisTick;
    private AxisLabel axisLabel;
    private SplitLine splitLine;
    private SplitArea splitArea;
    /**
     * Category entries, filled by the getCategoryAxis factories or setData.
     */
    private Data[] data;

    /**
     * Ascending by order: an axis with order 1 compared with one of order 3 returns -2, so it
     * sorts first.
     */
    @Override
    public int compareTo(Axis o) {
        return this.order-o.order;
    }

    /**
     * Built from order only, matching equals; order 2 hashes to 31 * 1 + 2 = 33.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + order;
        return result;
    }

    /**
     * Two axes with the same order are equal whatever their other settings, so a HashSet or
     * TreeSet of axes keeps only one per order value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass is compared rather than using instanceof, so a subclass instance never equals a
        // plain Axis.
        if (getClass() != obj.getClass())
            return false;
        Axis other = (Axis) obj;
        if (order != other.order)
            return false;
        return true;
    }

    public int getOrder() {
        return order;
    }

    public Axis setOrder(int order) {
        this.order = order;
        return this;
    }

    public String getType() {
        return type;
    }

    public Axis setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public Axis setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
        return this;
    }

    public boolean isBoundaryGap() {
        return boundaryGap;
    }

    public Axis setBoundaryGap(boolean boundaryGap) {
        this.boundaryGap = boundaryGap;
        return this;
    }

    public String getMin() {
        return min;
    }

    public Axis setMin(String min) {
        this.min = min;
        return this;
    }

    public String getMax() {
        return max;
    }

    public Axis setMax(String max) {
        this.max = max;
        return this;
    }

    public AxisLine getAxisLine() {
        return axisLine;
    }

    public Axis setAxisLine(AxisLine axisLine) {
        this.axisLine = axisLine;
        return this;
    }

    public AxisTick getAxisTick() {
        return axisTick;
    }

    public Axis setAxisTick(AxisTick axisTick) {
        this.axisTick = axisTick;
        return this;
    }

    public AxisLabel getAxisLabel() {
        return axisLabel;
    }

    public Axis setAxisLabel(AxisLabel axisLabel) {
        this.axisLabel = axisLabel;
        return this;
    }

    public SplitLine getSplitLine() {
        return splitLine;
    }

    public Axis setSplitLine(SplitLine splitLine) {
        this.splitLine = splitLine;
        return this;
    }

    public SplitArea getSplitArea() {
        return splitArea;
    }

    public Axis setSplitArea(SplitArea splitArea) {
        this.splitArea = splitArea;
        return this;
    }

    public Data[] getData() {
        return data;
    }

    /**
     * The varargs array is stored as passed; calling setData() with no arguments stores an empty
     * array, not null.
     */
    public Axis setData(Data... data) {
        this.data = data;
        return this;
    }
    
    /**
     * Only order and the type 'value' are set; every other field keeps its default.
     */
    public static Axis getValueAxis(int order) {
        return new Axis().setOrder(order).setType("value");
    }
    
    /**
     * Each category string becomes a Data whose value is that string, in the same order, so 'Q1',
     * 'Q2' give two entries. A null array leaves data null, while an empty one gives an empty
     * array. The type field is not set here.
     */
    public static Axis getCategoryAxis(int order, String... categories) {
        Axis axis = new Axis().setOrder(order);
        if(categories!=null) {
            List<Data> datas = new ArrayList<Data>(categories.length);
            for(String s : categories)
                datas.add(new Data().setValue(s));
            axis.setData(datas.toArray(new Data[0]));
            return axis;
        }
        return axis;
    }
    
    /**
     * Same as the array form but reads a List; a null list leaves data null.
     */
    public static Axis getCategoryAxis(int order, List<String> categories) {
        Axis axis = new Axis().setOrder(order);
        if(categories!=null) {
            List<Data> datas = new ArrayList<Data>(categories.size());
            for(String s : categories)
                datas.add(new Data().setValue(s));
            axis.setData(datas.toArray(new Data[0]));
            return axis;
        }
        return axis;
    }
}
