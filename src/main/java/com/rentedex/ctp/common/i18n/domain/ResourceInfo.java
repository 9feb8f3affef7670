/*
 * Holds one internationalized resource entry: its key and value, the locale it belongs to, and
 * where it is stored, with absolute and relative paths for both the current file and a default
 * file. It also records the level the value came from, plus flags and metadata for script
 * resources and zip-packaged bundles. Most members are plain accessors. Two getters derive a value
 * on first use and cache it in the field, so later changes to key or locale do not refresh that
 * value.
 */
package com.rentedex.ctp.common.i18n.domain;

import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Locale;

public class ResourceInfo extends BasePO implements Serializable {

	private static final long serialVersionUID = -5115297649837563749L;

	/**
	 * Key as it appears in the properties file; it is also the fallback for uniqueKey.
	 */
	private String key;
	
	private String uniqueKey;

	private String value;

	private Locale locale;

	// 文件绝对路径
	private String filePath;
	
	// 文件相对路径
	private String relativePath;

	/**
	 * Location of the default (non-custom) file; CustomSaver.restI18nModule cuts
	 * defaultRelativePath off defaultFilePath to get the base directory it reloads from.
	 */
	private String defaultFilePath;

	private String defaultRelativePath;

	private String srcRelativePath;

	/**
	 * Level the current value came from; CustomSaver sets "custom" on entries it writes.
	 */
	private String levelType;

	/**
	 * Level of the default file, used together with defaultFilePath when a custom value is reset.
	 */
	private String defaultLevelType;

	/**
	 * Cached display name of the locale, filled lazily by getLocaleStr.
	 */
	private String localeStr;

	private boolean isJs = false;

	private String fileName;
	
	private boolean isM3 = false;
	
	private String appId;
	
	private String zipFile;
	//m3资源包根路径
	private String m3ZipRelativePath;

	/**
	 * 模块
	 */
	private String module;
	
	/**
	 * 模块名称
	 */
	private String moduleName;

	/**
	 * Computes the name when the cache is null or empty: with a locale set, it turns the locale
	 * into its string form through I18nUtil and looks up the language name in ResourceConsts; with
	 * no locale it stores "". Because an empty value also triggers the lookup, an empty result is
	 * recomputed on every call.
	 */
	public String getLocaleStr() {
		if (localeStr == null || "".equals(localeStr)) {
			if (locale != null) {
				localeStr = ResourceConsts.getLanguageName(I18nUtil
						.getLocalAsString(locale));
			} else {
				localeStr = "";
			}
		}
		return localeStr;
	}

	public String getDefaultLevelType() {
		return defaultLevelType;
	}

	public void setDefaultLevelType(String defaultLevelType) {
		this.defaultLevelType = defaultLevelType;
	}

	public String getDefaultFilePath() {
		return defaultFilePath;
	}

	public void setDefaultFilePath(String defaultFilePath) {
		this.defaultFilePath = defaultFilePath;
	}

	public String getDefaultRelativePath() {
		return defaultRelativePath;
	}

	public void setDefaultRelativePath(String defaultRelativePath) {
		this.defaultRelativePath = defaultRelativePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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
	 * Falls back to key when no unique key was set and stores it, so a later setKey no longer
	 * changes the result.
	 */
	public String getUniqueKey() {
		if (uniqueKey == null) {
			uniqueKey = key;
		}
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

	public void setM3(boolean m3) {
		this.isM3 = m3;
	}

	public String getM3ZipRelativePath() {
		return m3ZipRelativePath;
	}

	public void setM3ZipRelativePath(String m3ZipRelativePath) {
		this.m3ZipRelativePath = m3ZipRelativePath;
	}

}
