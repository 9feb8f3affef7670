/*
 * Provides per-application storage and a shared data source for several applications in one host.
 * Each context's appIndex selects one of C_iMaxHost ConcurrentHashMaps, so values set for one app
 * are not visible to others. initHostDataSource creates the data source once and
 * reInitHostDataSource replaces it. Connections are drawn from it by database name and passed
 * through MultiAppUtils.resetProxyCon.
 */
package com.rentedex.ctp.multiapp.host;

import com.rentedex.v3x.dbpool.datasource.DataSourceConProvider;
import com.rentedex.v3x.dbpool.datasource.DataSourceConProviderFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class MultiAppHostImpl implements IMultiAppHost {

	private ConcurrentHashMap<String, Object>[] fHostValueMap;
	private DataSourceConProvider fHostDataSource;
	private MultiAppHostThreadPools fHostThreadPool;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MultiAppHostImpl(){
		fHostValueMap =  new ConcurrentHashMap[IMultiAppHost.C_iMaxHost];
		for(int i =0; i <IMultiAppHost.C_iMaxHost; i++){
			fHostValueMap[i] = new ConcurrentHashMap<String, Object>();
		}
		
		fHostThreadPool = new MultiAppHostThreadPools();
	}
	
	/**
	 * Validates the context before indexing: a null context, a context built without properties,
	 * index -1 and an index of 30 or more each throw NullPointerException with a message naming
	 * the cause.
	 */
	private final ConcurrentHashMap<String, Object> getContextValues(MultiAppContext aContext){
		if(aContext == null ){
			throw new NullPointerException("MultiAppContext is null!");

		}
		else if(aContext.isNull()){
			throw new NullPointerException("MultAppRunInfo.properties is null!");
		}
		else if(aContext.getAppIndex() == -1){
			throw new NullPointerException("appindex is -1!");
		}
		else if(aContext.getAppIndex() >= IMultiAppHost.C_iMaxHost){
			throw new NullPointerException("appindex is >"+IMultiAppHost.C_iMaxHost+"!");
		}

		return fHostValueMap[aContext.getAppIndex()];
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getHostValue(MultiAppContext aContext, String aName, Class<T> aClazz) {
		// The unchecked cast never uses aClazz, so a mismatched type shows up as
		// ClassCastException where the caller assigns the result; an unknown name returns null.
		Object result = getContextValues(aContext).get(aName);
		return (T)result;
	}

	@Override
	public <T> void setHostValue(MultiAppContext aContext, String aName, T aObject,Class<T> aClazz) {
		// ConcurrentHashMap rejects null keys and values, so a null name or object throws
		// NullPointerException here.
		getContextValues(aContext).put(aName, aObject);
	}

	@Override
	public DataSource getHostDataSource() {
		return fHostDataSource;
	}

	@Override
	public boolean initHostDataSource(String aName, Properties aProperties) throws Exception {
		// The lock makes concurrent first calls create only one data source; later calls return
		// false and keep the existing one.
		synchronized(this){
			if(fHostDataSource != null)
				return false;

			fHostDataSource = (DataSourceConProvider) DataSourceConProviderFactory.createDataSource(aName, aProperties);
			return true;
		}
	}

	@Override
	public void reInitHostDataSource(String aName, Properties aProperties) throws Exception {
		// Close, clear and recreate all run under the lock that initHostDataSource also takes, so
		// no other init can slip in between; the nested call re-enters that lock.
		synchronized(this){
			if(fHostDataSource != null){
				fHostDataSource.close();
				fHostDataSource = null;
			}
			initHostDataSource(aName, aProperties);
		}
	}

	@Override
	public Connection getConnection(MultiAppContext aContext)	throws SQLException {
		
		if(fHostDataSource == null){
			throw new NullPointerException("not init HostDataSource!");
		}
		else if(aContext == null ){
			throw new NullPointerException("MultiAppContext is null!");

		}
		else if(aContext.isNull()){
			throw new NullPointerException("MultAppRunInfo.properties is null!");
		}
		else if(MultiAppUtils.isBlank(aContext.getDbName())){
			throw new NullPointerException("dbname is blank!");
		}
		
		return MultiAppUtils.resetProxyCon(aContext.getDbName(),fHostDataSource.getConnectionByMultiApp(aContext.getDbName()));
	}

	@Override
	public MultiAppHostThreadPools getHostThreadPool() {
		return fHostThreadPool;
	}

	@Override
	public Connection getConnection(String appName)	throws SQLException {
				
		return MultiAppUtils.resetProxyCon(appName,fHostDataSource.getConnectionByMultiApp(appName));
	}
	
}
