/*
 * Top-level chart description that gathers colors, flags, title, toolbox, tooltip, legend, data
 * zoom, grid, the series array and the no-data text and options. Every setter returns the same
 * instance, so a chart can be built in one chained expression. The only logic is in getNoDataText,
 * which resolves the stored text through ResourceUtil.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;

public class ChartBO extends Base<ChartBO> {
    private static final long serialVersionUID = 1L;
    private String backgroundColor;
    private String[] color;
    private boolean calculable;
    private boolean animation;
    
    private Title title;
    private Toolbox toolbox;
    private Tooltip tooltip;
    private Legend legend;
    private DataZoom dataZoom;
    private Grid grid;
    
    private Serie<?>[] series;
    private String noDataText;
    private NoDataOption noDataOption;
    
    public String getBackgroundColor() {
        return backgroundColor;
    }
    public ChartBO setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
    public String[] getColor() {
        return color;
    }
    /**
     * Stores the varargs array of color strings as passed; no arguments give an empty array.
     */
    public ChartBO setColor(String... color) {
        this.color = color;
        return this;
    }
    public boolean isCalculable() {
        return calculable;
    }
    public ChartBO setCalculable(boolean calculable) {
        this.calculable = calculable;
        return this;
    }
    public boolean isAnimation() {
        return animation;
    }
    public ChartBO setAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }
    public Title getTitle() {
        return title;
    }
    public ChartBO setTitle(Title title) {
        this.title = title;
        return this;
    }
    public Toolbox getToolbox() {
        return toolbox;
    }
    public ChartBO setToolbox(Toolbox toolbox) {
        this.toolbox = toolbox;
        return this;
    }
    public Tooltip getTooltip() {
        return tooltip;
    }
    public ChartBO setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
        return this;
    }
    public Legend getLegend() {
        return legend;
    }
    public ChartBO setLegend(Legend legend) {
        this.legend = legend;
        return this;
    }
    public DataZoom getDataZoom() {
        return dataZoom;
    }
    public ChartBO setDataZoom(DataZoom dataZoom) {
        this.dataZoom = dataZoom;
        return this;
    }
    public Grid getGrid() {
        return grid;
    }
    public ChartBO setGrid(Grid grid) {
        this.grid = grid;
        return this;
    }
    public Serie<?>[] getSeries() {
        return series;
    }
    /**
     * Series are stored as the array passed; Serie<?> lets series with different type arguments
     * share one chart.
     */
    public ChartBO setSeries(Serie<?>... series) {
        this.series = series;
        return this;
    }
    /**
     * The stored text is used as a ResourceUtil key; when a value comes back it overwrites the
     * field, otherwise the field is kept. Because the field is overwritten, a later call looks up
     * the already resolved text as a key, so this getter can change state on each call.
     */
    public String getNoDataText() {
        String i18nText = ResourceUtil.getString(noDataText);
		this.noDataText = i18nText == null ? this.noDataText : i18nText;
        return this.noDataText;
    }
    public ChartBO setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        return this;
    }
    public NoDataOption getNoDataOption() {
        return noDataOption;
    }
    public ChartBO setNoDataOption(NoDataOption noDataOption) {
        this.noDataOption = noDataOption;
        return this;
    }
}
