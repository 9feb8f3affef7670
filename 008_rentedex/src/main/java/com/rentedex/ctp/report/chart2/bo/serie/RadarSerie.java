/*
 * Holds the settings for one radar series: its polar coordinate system and its marker symbol and
 * rotation, with the inherited type preset to radar. During rendering the polar is moved to the
 * chart's polar list, and the series refers to it by index instead.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Polar;
import com.rentedex.ctp.report.chart2.enums.ChartType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RadarSerie")
public class RadarSerie extends Serie<RadarSerie> {

	private static final long serialVersionUID = 199199159624116749L;

	/**
	 * 极坐标系。一个系列只会使用一个极坐标系。
	 */
	private Polar polar;
	
	/**
	 * 标记的图形。
	 */
	private String symbol;
	
	
	/**
	 * 标记的图形旋转角度。
	 */
	private String symbolRotate;
	
	public RadarSerie() {
		this.type = ChartType.radar;
	}
	
	public Polar getPolar() {
		return polar;
	}

	public RadarSerie setPolar(Polar polar) {
		this.polar = polar;
		return this;
	}

	public String getSymbol() {
		return  symbol;
	}

	/**
	 * Overrides the base setter so that the chained result stays a RadarSerie.
	 */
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
