package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class ShortCutProperty extends BasePO {

    private String property;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

}
