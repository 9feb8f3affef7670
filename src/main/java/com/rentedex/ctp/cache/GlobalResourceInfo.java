package com.rentedex.ctp.cache;

import java.io.Serializable;

/**
 * An i18n resource as the shared (global) cache keeps it: the same properties as
 * common.i18n.domain.ResourceInfo, copied to and from it bean by bean.
 */
public class GlobalResourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private java.util.Locale locale;
    private String relativePath;
    private String levelType;
    private String filePath;
    private String localeStr;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public java.util.Locale getLocale() {
        return locale;
    }

    public void setLocale(java.util.Locale locale) {
        this.locale = locale;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getLevelType() {
        return levelType;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocaleStr() {
        return localeStr;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }
}
