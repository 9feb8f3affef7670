/*
 * Groups the per-locale ResourceInfo entries of one resource for display. addResourceInfo appends
 * an entry and overwrites the shared key, level and module fields from it. It also resolves
 * readable module and level names through the cache holder, ResourceUtil and I18nUtil. The last
 * entry added therefore decides those shared fields.
 */
package com.rentedex.ctp.common.i18n.domain;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceInfoVO {
	
	private String key;

	private String uniqueKey;

	private String levelType;

	private String levelTypeName;

	private String module;

	private String moduleName;

	private boolean isJs = false;

	private String showState;
	
	/**
	 * Filled by addResourceInfo; getInfos returns this list itself, so callers see and change the
	 * same list.
	 */
	private List<ResourceInfo> infos = new ArrayList<ResourceInfo>();

	/**
	 * Null input is ignored; isJs and showState are not taken from the entry.
	 */
	public void addResourceInfo(ResourceInfo info){
		if(info != null){
			
			this.setKey(info.getKey());
			this.setUniqueKey(info.getUniqueKey());
			this.setLevelType(info.getLevelType());
			this.setModule(info.getModule());
			
			// The module id is first mapped to a name key, and ResourceUtil.getString turns that
			// key into the text shown.
			String moduleName = I18nResourceCacheHolder.getModuleName(info.getModule());
			this.setModuleName(ResourceUtil.getString(moduleName));
			this.setLevelTypeName(I18nUtil.getLevelTypeName(info.getLevelType()));
			
			infos.add(info);
		}
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}	

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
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

	public List<ResourceInfo> getInfos() {
		return infos;
	}

	public String getLevelTypeName() {
		return levelTypeName;
	}

	public void setLevelTypeName(String levelTypeName) {
		this.levelTypeName = levelTypeName;
	}

	public boolean isJs() {
		return isJs;
	}

	public void setJs(boolean isJs) {
		this.isJs = isJs;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getShowState() {
		return showState;
	}

	public void setShowState(String showState) {
		this.showState = showState;
	}
	
}
