/*
 * Tracking callback whose methods each delegate to JMTrackUtils, and which also times how long
 * recording table info takes.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * 追踪回调
 *
 */
public class JMTrackCallbackImpl extends AbsJMTrackCallback {
	
	public JMTrackCallbackImpl() {
		super();
	}

	/**
	 * aInfo must be a JMTrackObject, since it is cast to one after the table info is recorded.
	 */
	public void addTackSQLInfo(IJMTrackInfo aInfo,JMTrackTableInfo aTableInfo, RuntimeException aCreatePos, String aSQL, Object... aParams) {
		JMTrackTableInfo fInfo;
		if(aTableInfo!=null){
			fInfo=aTableInfo;
		}else{
			fInfo = JMTrackUtils.getTrackTableInfo();
		}		
		long fStime=System.currentTimeMillis();
		try{
			JMTrackUtils.addTrackTableInfo(fInfo, this, aCreatePos, aSQL, aParams);
		}finally{
			JMTrackUtils.getTrackTableCfg().addPutUseTime(System.currentTimeMillis()-fStime);
		}
		
		
		JMTrackUtils.addTackSQLInfo((JMTrackObject) aInfo, aSQL, aParams);
	}

	

	public IJMTrackInfo testDoTrack() {
		return JMTrackUtils.testDoTrack();
	}

	public String getSQLAppend() {
		return JMTrackUtils.getAppedSQL();
	}

	public JMTrackTableInfo putTrackTableInfo(JMSQLOperation aOperation,
											  String... aTableNames) {
		return JMTrackUtils.putTrackTableInfo(aOperation, aTableNames);
	}

	public JMTrackTableInfo getTrackTableInfo() {
		return JMTrackUtils.getTrackTableInfo();
	}

	public void putTrackTableInfoByCache(String aSQL,int aCacheArea) {
		JMTrackUtils.putTrackTableInfoByCache(aSQL,aCacheArea);
	}
	
	public void clearTrackTableInfo(){
		JMTrackUtils.clearTrackTableInfo();
	}

}
