/*
 * Top-level chart description that gathers chart-wide settings (background, palette, drag and
 * animation flags, no-data text) with the component objects for title, toolbox, tooltip, legend,
 * zoom, grid and series. Every setter returns this, so a chart can be built in one chained
 * expression, and the Base map carries any extra properties. The Boolean flags are wrappers, so
 * null leaves a setting unset rather than false.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;

/**
 * 图形对象
 *
 */
public class ChartBO extends Base<ChartBO>{

    private static final long serialVersionUID = 5680113813488971712L;

    /**
     * 主题配置
     */
    private String backgroundColor;
    private String[] color;
    private Boolean calculable;
    private Boolean animation;

    private Title title;
    private Toolbox toolbox;
    private Tooltip tooltip;
    private Legend legend;
    private DataZoom dataZoom;

    private Grid grid;
    /**
     * One entry per data series; the wildcard lets pie and other series subclasses share the same
     * array.
     */
    private Serie<?> series[];

    private String noDataText;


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
     * Varargs: setColor() with no arguments stores an empty array, while an explicit null array
     * stores null.
     */
    public ChartBO setColor(String... color) {
        this.color = color;
        return this;
    }

    public Boolean isCalculable() {
        return calculable;
    }

    /**
     * 控制拖拽提示框显示
     */
    public ChartBO setCalculable(Boolean calculable) {
        this.calculable = calculable;
        return this;
    }

    /**
     * 控制是否启动动画效果
     */
    public Boolean isAnimation() {
        return animation;
    }

    public ChartBO setAnimation(Boolean animation) {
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

	public ChartBO setSeries(Serie<?> ...series) {
		this.series = series;
		return this;
	}

	public String getNoDataText() {
		// The stored text is used as a resource key; when the lookup yields a value, that value
		// overwrites the field, so later calls look up the translated text instead of the original
		// key.
		String i18nText = ResourceUtil.getString(noDataText);
		noDataText = i18nText==null?noDataText:i18nText;
		return noDataText;
	}

	public ChartBO setNoDataText(String noDataText) {
		this.noDataText = noDataText;
		return this;
	}

	}
