package com.rentedex.ctp.security.vo;

import java.io.Serializable;

/**
 * One item of a transport scope group: the key of a request whose data may travel encrypted, its
 * name, and its on/off switch (null until it is set).
 */
public class TransportScopeItemVO implements Serializable {
    private static final long serialVersionUID = -2480964215703117415L;

    private String name;
    private String key;
    private Boolean switchValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(Boolean switchValue) {
        this.switchValue = switchValue;
    }
}
