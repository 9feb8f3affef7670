/*
 * Gathers the per-locale ResourceInfo entries of one message key into a single object for display.
 * addResourceInfo is how entries get in: it appends the entry and copies the entry's key, unique
 * key, level type and module data onto this object. It also looks up the level type's display name
 * through I18nUtil.
 */
package com.rentedex.ctp.common.i18n.domain;

import com.rentedex.ctp.common.i18n.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个对象是与人交互的对象，对于多消息的key值也要展示在
 * 一个key值下
 */
public class ResourceInfoVO {
    private String key;
    private String uniqueKey;

    private String levelType;
    private String levelTypeName;
    private String module;
    private String moduleName;
    private boolean isJs = false;

    // key对应的所有语种信息
    private List<ResourceInfo> infos = new ArrayList<ResourceInfo>();


    /**
     * Null is ignored. Each call overwrites the header fields, so after several additions they
     * reflect the last entry added. The JS flag is never copied from entries and keeps whatever
     * its setter gave it.
     */
    public void addResourceInfo(ResourceInfo info) {
        if (info != null) {
            setKey(info.getKey());
            setUniqueKey(info.getUniqueKey());
            setLevelType(info.getLevelType());
            setModule(info.getModule());
            setModuleName(info.getModuleName());
            setLevelTypeName(I18nUtil.getLevelTypeName(info.getLevelType()));
            this.infos.add(info);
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

    /**
     * Returns the backing list itself, so changes made through it alter this object's entries.
     */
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
}
