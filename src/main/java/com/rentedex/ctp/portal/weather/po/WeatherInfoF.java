package com.rentedex.ctp.portal.weather.po;

import java.util.List;

public class WeatherInfoF {

    private List<WeatherInfoF1> f1;

    public List<WeatherInfoF1> getF1() {
        return f1;
    }

    public void setF1(List<WeatherInfoF1> f1) {
        this.f1 = f1;
    }

}
