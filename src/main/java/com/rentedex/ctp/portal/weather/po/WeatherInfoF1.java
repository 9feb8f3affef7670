package com.rentedex.ctp.portal.weather.po;

import com.rentedex.ctp.common.po.BasePO;

public class WeatherInfoF1 extends BasePO {

    private String fa;
    private String fb;
    private String fc;
    private String fd;

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public String getFb() {
        return fb;
    }

    public void setFb(String fb) {
        this.fb = fb;
    }

    public String getFc() {
        return fc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public String getFd() {
        return fd;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

}
