package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class ShortCutProperty extends BasePO {

    private String property;

    public ShortCutProperty() {
    }

    /** The JSON settings (property) of the shortcut section whose id is given. */
    public ShortCutProperty(Long id, String property) {
        setId(id);
        this.property = property;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

}
