/*
 * Lists the chart kinds and flags which ones are drawn on axes (line, bar) and which on a radar
 * grid (radar).
 */
package com.rentedex.ctp.report.chart2.enums;

public enum ChartType {
    line(true,false), bar(true,false), pie(false,false), radar(false,true), funnel(false,false),gauge(false,false);
	private ChartType(boolean isAxis,boolean isRadar) {
	       this.isAxis = isAxis;
	       this.isRadar = isRadar;
	    }
    private boolean isAxis;
    
    private boolean isRadar;
    
	public boolean isAxis() {
		return isAxis;
	}
    public boolean isRadar() {
		return isRadar;
	}
}
