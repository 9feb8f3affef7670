/*
 * Records one call's start and end times plus its tag path, using -1 for a time not yet set.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

public class JMCallingObj
{
	private long fStartTime;
	private long fEndTime;
	private String[] fTages;
	
	public long getStartTime( )
	{
		return fStartTime;
	}
	
	public void setStartTime( long aStartTime )
	{
		fStartTime = aStartTime;
	}
	
	public long getEndTime( )
	{
		return fEndTime;
	}
	
	public void setEndTime( long aEndTime )
	{
		fEndTime = aEndTime;
	}
	
	public String[] getTages( )
	{
		return fTages;
	}
	
	public void setTages( String[] aTages )
	{
		fTages = aTages;
	}
	
	public JMCallingObj( )
	{
		fStartTime = -1;
		fEndTime = -1;
	}
	
	/**
	 * While the end is still -1 this returns the current clock, so getEndTime2Now() -
	 * getStartTime() also gives elapsed time for a call still running.
	 */
	public final long getEndTime2Now( )
	{
		if ( fEndTime <= -1 )
		{
			return System.currentTimeMillis( );
		}
		else
		{
			return fEndTime;
		}
	}
	
}
