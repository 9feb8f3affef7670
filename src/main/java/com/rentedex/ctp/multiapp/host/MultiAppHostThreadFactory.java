/*
 * Creates TrackThreads named SY-Multi-<pool>-<n>, where n counts from 1 for each factory under a
 * lock, for example SY-Multi-app1-1; daemon status is set only when requested.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.concurrent.ThreadFactory;

public class MultiAppHostThreadFactory implements ThreadFactory {
	private  boolean fDaemon;
	private synchronized int nextThreadNum() {
        return ++threadInitNumber;
    }
	private int threadInitNumber;
	private static final String THREAD_PREFIX = "SY-Multi";
	private String fPoolName;
	
	public MultiAppHostThreadFactory(boolean aDaemon, String aPoolName){
		fDaemon = aDaemon;
		fPoolName = aPoolName;
		
	}
	
	@Override
	public Thread newThread(Runnable r) {
		
		TrackThread result =  new TrackThread(r, THREAD_PREFIX+"-"+fPoolName+"-" + nextThreadNum(), fPoolName);
		if(fDaemon)
			result.setDaemon(true);
		return result;
	}
}
