package com.rentedex.ctp.portal.weather.po;


public class WeatherReportC {

    private String c1;
    private String c3;

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

}
