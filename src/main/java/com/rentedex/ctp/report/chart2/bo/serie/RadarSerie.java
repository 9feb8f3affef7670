/*
 * Configures a radar series tied to one Polar coordinate system, with its own symbol and symbol
 * rotation; the constructor sets the type to radar.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Polar;
import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RadarSerie")
public class RadarSerie extends Serie<RadarSerie> {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属的雷达图坐标系
	 */
	private Polar polar;
	
	/**
	 * 标记的图形
	 */
	private String symbol;
	
	/**
	 * 标记的图形旋转角度
	 */
	private String symbolRotate;
	
	public RadarSerie() {
		type = ChartType.radar;
	}

	public Polar getPolar() {
		return polar;
	}

	public RadarSerie setPolar(Polar polar) {
		this.polar = polar;
		return this;
	}

	/**
	 * Overrides Serie's getter and setter with this class's private symbol field, so a symbol set
	 * through this class is never stored in Serie's own symbol field.
	 */
	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public RadarSerie setSymbol(String symbol) {
		this.symbol = symbol;
		return this;
	}
	
	public String getSymbolRotate() {
		return symbolRotate;
	}

	public RadarSerie setSymbolRotate(String symbolRotate) {
		this.symbolRotate = symbolRotate;
		return this;
	}

}
