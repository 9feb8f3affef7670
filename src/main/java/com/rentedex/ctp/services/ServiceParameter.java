/*
 * String key-value settings held in a Properties object; setValue returns the previous value or
 * null, and a null name or value throws NullPointerException.
 */
package com.rentedex.ctp.services;

import java.util.Properties;

/**
 * 应用系统服务上下文配置参数对象，以键值对保存参数。
 */
public class ServiceParameter {
    private Properties params = new Properties();

    public String getValue(String name) {
        return this.params.getProperty(name);
    }

    public String setValue(String name, String value) {
        String oldValue = this.params.getProperty(name);
        this.params.setProperty(name, value);
        return oldValue;
    }

}
