package com.rentedex.ctp.multiapp.host;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Host services shared by all apps. Per-app values are addressed through MultiAppContext, whose
 * appindex must lie from 0 to C_iMaxHost - 1. A single host data source serves every app and is
 * selected per app by dbname.
 */
public interface IMultiAppHost {

	/**
	 * 最大多应用数量30个
	 */
	public static final int C_iMaxHost = 30;
	
	/**
	 * 从当前运行应用缓存中获取实例
	 * 
	 * @param aContext  运行应用标识
	 * @param aName 
	 * @param aClazz
	 * @return
	 */
	public <T> T getHostValue(MultiAppContext aContext, String aName, Class<T> aClazz);
	

	/**
	 * 将实例放入当前运行应用缓存中
	 * 
	 * @param aContext  运行应用标识
	 * @param aName
	 * @param aObject
	 * @param aClazz
	 */
	public <T> void setHostValue(MultiAppContext aContext, String aName, T aObject, Class<T> aClazz);
	

	/**
	 * 获取主程序datasource
	 * @return
	 */
	public DataSource getHostDataSource();

	/**
	 * 初始化主程序datasource, 如果已经被初始化，则不执行，返回false
	 * 
	 * @param aName
	 * @param aProperties
	 * @return
	 * @throws Exception
	 */
	public boolean initHostDataSource(String aName, Properties aProperties) throws Exception;
	
	/**
	 * 重新初始化主程序datasource
	 * 
	 * @param aName
	 * @param aProperties
	 * @throws Exception
	 */
	public void reInitHostDataSource(String aName, Properties aProperties) throws Exception;
	
	
	/**
	 * 获取主程序连接
	 * 
	 * @param aContext 运行应用标识
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(MultiAppContext aContext) throws SQLException;
	
	
	/**
	 * 获取主程序连接
	 * 
	 * @param appName 数据源名称
	 * @return
	 * @throws SQLException
	 */
	public  Connection getConnection(String appName) throws SQLException;
	
	
	/**
	 * 获取主程序线程池
	 * 
	 * @return
	 */
	public MultiAppHostThreadPools getHostThreadPool();
}
