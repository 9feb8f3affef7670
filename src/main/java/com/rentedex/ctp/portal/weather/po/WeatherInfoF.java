package com.rentedex.ctp.portal.weather.po;

import java.util.List;

public class WeatherInfoF {

    private List f1;

    public List getF1() {
        return f1;
    }

    public void setF1(List f1) {
        this.f1 = f1;
    }

}
