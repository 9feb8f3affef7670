/*
 * Carries one i18n resource entry: its key and value, its locale, the level it was loaded from and
 * where its properties file lives. CustomSaver.save fills in the absolute file path, the level and
 * the relative path after it writes a custom value.
 */
package com.rentedex.ctp.common.i18n.domain;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Locale;

/**
 * 记录资源的信息。
 */
public class ResourceInfo extends BasePO implements Serializable {

    private static final long serialVersionUID = -5115297649837563749L;

    /**
     * 资源的key
     */
    private String  key;

    /**
     * 资源的值
     */
    private String  value;
    
	/**
	 * 资源的语言区域
	 */
	private Locale locale;
	
	/**
	 * 资源文件的相对路径，如：/i18n/_ctp_i18n/custom/ctp_zh_CN.properties
	 */
	private String relativePath;

	/**
	 * 资源的路径级别
	 * 如：default，common，product，plugin，custom
	 */
	private String levelType;
	
	/**
	 * Absolute path of the properties file that holds the value. CustomSaver.save sets it from the
	 * file it has just written.
	 */
	private String filePath;
	
	/**
	 * Cached text form of locale. It is filled lazily by getLocaleStr unless set explicitly.
	 */
	private String localeStr;

    public String getLocaleStr() {
        // An empty cache is treated like null. So if locale was null on an earlier call and is set
        // later, the next call still derives the text. For example, Locale zh_CN is cached as
        // "zh_CN".
        if(localeStr == null || localeStr.equals("")) {
            if(this.locale != null) {
                this.localeStr = locale.toString();
            }
            else
                localeStr = "";
        }
        return localeStr;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }
    

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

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

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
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
	
}
