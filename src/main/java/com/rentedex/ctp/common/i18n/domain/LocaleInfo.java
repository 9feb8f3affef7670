/*
 * Carries the data shown for one locale: its key, resource and display names, module name, default
 * and stopped flags, whether it may be deleted, and two entry counts. It has no logic, and every
 * field changes only through its setter.
 */
package com.rentedex.ctp.common.i18n.domain;

public class LocaleInfo {

	private String key;
	/**
	 * Boolean fields default to false, so a new instance is neither default, deletable nor stopped
	 * until set.
	 */
	private boolean whetherDefault;
	private boolean candel; //能否删除
	private boolean stopped;
	private String resourceName;
	private String showName;
	private String moduleName;
	/**
	 * Both counts stay at zero until a caller sets them.
	 */
	private int pcCount;
	private int m3count;

	

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}



	public void setPcCount(int pcCount) {
		this.pcCount = pcCount;
	}



	public void setKey(String key) {
		this.key = key;
	}



	public void setCandel(boolean candel) {
		this.candel = candel;
	}



	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}



	public void setShowName(String showName) {
		this.showName = showName;
	}



	public String getKey() {
		return key;
	}


	public boolean isWhetherDefault() {
		return whetherDefault;
	}

	public void setWhetherDefault(boolean whetherDefault) {
		this.whetherDefault = whetherDefault;
	}


	public boolean isCandel() {
		return candel;
	}


	public String getResourceName() {
		return resourceName;
	}



	public String getShowName() {
		return showName;
	}



	public String getModuleName() {
		return moduleName;
	}



	public int getPcCount() {
		return pcCount;
	}
	
	public int getM3count() {
		return m3count;
	}



	public void setM3count(int m3count) {
		this.m3count = m3count;
	}
	
	public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

	
	
	
}
