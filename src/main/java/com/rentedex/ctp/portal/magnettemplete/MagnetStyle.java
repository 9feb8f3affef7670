package com.rentedex.ctp.portal.magnettemplete;


public class MagnetStyle {

    private String i18nname;

    public String getI18nname() {
        return i18nname;
    }

    public void setI18nname(String i18nname) {
        this.i18nname = i18nname;
    }

}
