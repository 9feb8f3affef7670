/*
 * Holds a WeatherReportC and a WeatherInfoF in package-private fields, exposed through plain
 * getters and setters.
 */
package com.rentedex.ctp.portal.weather.po;

public class WeatherReport {
   WeatherReportC c;
   WeatherInfoF f;

	public WeatherReportC getC() {
		return c;
	}
	public void setC(WeatherReportC weatherReportC) {
		this.c = weatherReportC;
	}
	public WeatherInfoF getF() {
		return f;
	}
	public void setF(WeatherInfoF weatherInfoF) {
		this.f = weatherInfoF;
	}
	
}
