/*
 * Holds one application's identity as read from properties: its name, the database name used for
 * connections, and its index into the host's per-app storage. A context with no properties is
 * flagged by isNull, and the host rejects it.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.Properties;

public class MultiAppContext  {

	/**
	 * 多应用配置文件名称
	 */
	public static final String C_sResource_RunInfo="MultAppRunInfo.properties";
	/**
	 * 多应用属性 appName
	 */
    private static final String C_sProperty_AppName="appname";
	/**
	 * 多应用属性 dbName, 配置的datasource
	 */
    private static final String C_sProperty_DBName="dbname";
	/**
	 * 多应用属性 appIndex
	 */
    private static final String C_sProperty_AppIndex="appindex";
    
    private String fAppName;
    private String fDbName;
    private boolean fNull;
    private int fAppIndex;
    

    public String getAppName() {
		return fAppName;
	}

	public void setAppName(String aAppName) {
		this.fAppName = aAppName;
	}

	public String getDbName() {
		return fDbName;
	}

	public void setDbName(String aDbName) {
		this.fDbName = aDbName;
	}

	public boolean isNull() {
		return fNull;
	}

	public void setNull(boolean aNull) {
		this.fNull = aNull;
	}

	public int getAppIndex() {
		return fAppIndex;
	}

	public void setAppIndex(int aAppIndex) {
		this.fAppIndex = aAppIndex;
	}
    
    public final void loadFromProperties(Properties aPs){
    	// A null argument only sets the flag; the other fields keep their previous values.
    	fNull = aPs==null;
    	if(aPs != null){
    		fAppName = aPs.getProperty(C_sProperty_AppName);
    		// -1 is the fallback here, and the host rejects a context whose index is -1.
    		fAppIndex = MultiAppUtils.str2intdef(aPs.getProperty(C_sProperty_AppIndex), -1);
    		fDbName = aPs.getProperty(C_sProperty_DBName);
    	}
    }
}
