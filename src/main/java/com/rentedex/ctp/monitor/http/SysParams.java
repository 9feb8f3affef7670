package com.rentedex.ctp.monitor.http;

/**
 * One named parameter as the monitor's collector hands it out (JSON {"name": ..., "value": ...}).
 */
public class SysParams {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
