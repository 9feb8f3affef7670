/*
 * Chart kinds, each carrying two fixed flags: isAxis is true only for line, bar and scatter,
 * isRadar only for radar, and pie, funnel and gauge have neither; no constant sets both.
 */
package com.rentedex.ctp.report.chart2.enums;

public enum ChartType {

    line(true, false), 
    bar(true, false), 
    scatter(true, false), 
    pie(false, false), 
    radar(false, true), 
    funnel(false, false), 
    gauge(false, false);

    private boolean isAxis;

    private boolean isRadar;

    ChartType(boolean isAxis, boolean isRadar) {
        this.isAxis  = isAxis;
        this.isRadar = isRadar;
    }

    public boolean isAxis() {
        return this.isAxis;
    }

    
    /**
     * @return the isRadar
     */
    public boolean isRadar()
    {
        return isRadar;
    }
}
