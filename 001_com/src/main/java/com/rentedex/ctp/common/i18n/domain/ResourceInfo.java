/*
 * Holds one localized message entry (its key, value and locale) together with where it was loaded
 * from (file, relative and source paths, zip file) and how it is grouped (level type, module, app
 * id, JS and M3 flags). Almost every member is a plain accessor. Two getters derive their values
 * lazily: the locale's display label, and the unique key, which falls back to the message key.
 */
package com.rentedex.ctp.common.i18n.domain;

import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Locale;

public class ResourceInfo extends BasePO implements Serializable {

    private static final long serialVersionUID = -5115297649837563749L;
    
    private String key;
    private boolean isJs = false;
    private String fileName; // 文件名
    private boolean isM3 = false;
    private String appId;
    private String zipFile;
    private String m3ZipRelativePath;
    private String uniqueKey;
    private String value;
    private Locale locale;
    private String filePath;
    private String relativePath;
    private String srcRelativePath;
    private String levelType;
    private String localeStr;
    private String module;
    private String moduleName;
    /**
     * Derives the label lazily. When no label is cached, I18nUtil turns the locale into a string,
     * ResourceConsts maps that string to a language name, and the result is stored. An empty
     * cached value is rechecked on every call, so a locale set later is still picked up. A
     * non-empty label is kept even if setLocale changes the locale afterward.
     */
    public String getLocaleStr() {
        if(localeStr == null || "".equals(localeStr)){
            if(this.locale != null){
                localeStr = ResourceConsts.getLanguageName(I18nUtil.getLocalAsString(this.locale));
            }else{
                // A missing locale yields an empty string rather than null, and it is re-evaluated
                // on the next call.
                localeStr = "";
            }
        }
        return localeStr;
    }



    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Overrides the derived label. Passing an empty string turns derivation back on.
     */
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

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModuleName() {
        return moduleName;
    }


    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }


    public boolean isJs() {
        return isJs;
    }
    
    public void setJs(boolean isJs) {
        this.isJs = isJs;
    }
    public String getSrcRelativePath() {
        return srcRelativePath;
    }

    public void setSrcRelativePath(String srcRelativePath) {
        this.srcRelativePath = srcRelativePath;
    }

	/**
	 * The first call with no unique key copies the current key into the field. After that, setKey
	 * no longer changes the value returned here; only setUniqueKey does.
	 */
	public String getUniqueKey() {
		if(uniqueKey == null)
			uniqueKey = key;
		
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getZipFile() {
		return zipFile;
	}

	public void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

	public boolean isM3() {
		return isM3;
	}

	public void setM3(boolean isM3) {
		this.isM3 = isM3;
	}

	public String getM3ZipRelativePath() {
		return m3ZipRelativePath;
	}

	public void setM3ZipRelativePath(String m3ZipRelativePath) {
		this.m3ZipRelativePath = m3ZipRelativePath;
	}
    
}
