/*
 * A thread that carries an application name alongside its thread name. Constructors that take an
 * app name store it, while those taking a thread group or an access context leave it null until
 * setAppName is called.
 */
package com.rentedex.ctp.multiapp.host;

import java.security.AccessControlContext;

public class TrackThread extends Thread
{
	private String fAppName;	

	public final String getAppName() {
		return fAppName;
	}

	public final void setAppName(String aAppName) {
		this.fAppName = aAppName;
	}

	public TrackThread(String aAppName) 
	{
		super();
		this.fAppName = aAppName;		
	}



	/**
	 * Here the app name also becomes the thread's name.
	 */
	public TrackThread(Runnable target, String aAppName) 
	{
		super(target, aAppName);
		this.fAppName = aAppName;		
	}



	public TrackThread(Runnable target, String name, String aAppName) 
	{
		super(target, name);
		this.fAppName = aAppName;		
	}



	public TrackThread(String name, String aAppName) 
	{
		super(name);
		this.fAppName = aAppName;		
	}	

	public TrackThread(Runnable target, AccessControlContext acc) 
	{
		super(target);
	}



	public TrackThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}



	/**
	 * A stack size of 0 lets the JVM choose the stack size.
	 */
	public TrackThread(ThreadGroup group, Runnable target, String name) 
	{
		super(group, target, name, 0);
	}



	public TrackThread(ThreadGroup group, Runnable target) 
	{
		super(group, target);
	}



	public TrackThread(ThreadGroup group, String name) 
	{
		// With a null target, the thread's run does nothing unless a subclass overrides it.
		super(group, null, name, 0);
	}	
}
