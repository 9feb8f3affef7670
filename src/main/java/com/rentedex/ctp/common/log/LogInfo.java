package com.rentedex.ctp.common.log;

/**
 * 一个日志记录器的名字、当前级别与配置文件中的初始级别（日志管理页显示）。
 */
public class LogInfo {
	private String name;
	private String level;
	private String initLevel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getInitLevel() {
		return initLevel;
	}

	public void setInitLevel(String initLevel) {
		this.initLevel = initLevel;
	}
}
