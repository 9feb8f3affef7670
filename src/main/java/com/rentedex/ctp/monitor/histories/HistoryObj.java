/*
 * Holds one history record (object id and type, user id, action, save position, creation time, a
 * payload that renders itself as text, and free-form extra lines) and flattens it into the eight
 * insert parameters that HistoryObjManager binds in column order.
 */
package com.rentedex.ctp.monitor.histories;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;

public class HistoryObj
{
	private Long fObjId;
	private String fObjType;
	private Long fUserId;
	private String fAction;
	private String fSavePos;
	private long fTime;
	private ISaveData fData;
	private StringBuilder fExtraData;
	
	public Long getObjId( )
	{
		return fObjId;
	}
	
	public void setObjId( Long aObjId )
	{
		fObjId = aObjId;
	}
	
	public String getObjType( )
	{
		return fObjType;
	}
	
	public void setObjType( String aObjType )
	{
		fObjType = aObjType;
	}
	
	public Long getUserId( )
	{
		return fUserId;
	}
	
	public void setUserId( Long aUserId )
	{
		fUserId = aUserId;
	}
	
	public String getAction( )
	{
		return fAction;
	}
	
	public void setAction( String aAction )
	{
		fAction = aAction;
	}
	
	public long getTime( )
	{
		return fTime;
	}
	
	public void setTime( long aTime )
	{
		fTime = aTime;
	}
	
	public String getSavePos( )
	{
		return fSavePos;
	}
	
	public void setSavePos( String aSavePos )
	{
		fSavePos = aSavePos;
	}
	
	public ISaveData getData( )
	{
		return fData;
	}
	
	/**
	 * Returns "" rather than null when no payload is set, so the data column gets an empty string.
	 */
	public final String getDataStr( )
	{
		if ( fData == null )
		{
			return "";
		}
		return fData.toSaveText( );
	}
	
	public void setData( ISaveData aData )
	{
		this.fData = aData;
	}
	
	public String getExtraData( )
	{
		if ( fExtraData == null )
		{
			return "";
		}
		return fExtraData.toString( );
	}
	
	/**
	 * The builder is created on the first append, and each call adds the text plus CRLF, so
	 * appending "a" then "b" yields "a\r\nb\r\n".
	 */
	public void appendExtraData( String aExtraData )
	{
		if ( fExtraData == null )
		{
			fExtraData = new StringBuilder( );
		}
		fExtraData.append( aExtraData + "\r\n" );
	}
	
	/**
	 * Order must match the insert's column list (objid, objtype, userid, action, savepos, time,
	 * data, extradata). The constructor never sets the user id, so it stays null unless setUserId
	 * is called.
	 */
	public final Object[] getInsertValues( )
	{
		Object[] result = new Object[ 8 ];
		result[ 0 ] = fObjId;
		result[ 1 ] = fObjType;
		result[ 2 ] = fUserId;
		result[ 3 ] = fAction;
		result[ 4 ] = fSavePos;
		result[ 5 ] = JMTrackUtils.getDateStr( fTime );
		result[ 6 ] = getDataStr( );
		result[ 7 ] = getExtraData( );
		return result;
	}
	
	/**
	 * The time is taken when the record is built, not when the batch is saved.
	 */
	HistoryObj( Long aObjId, String aObjType, String aAction , String aSavePos,ISaveData aSaveData )
	{
		fObjId = aObjId;
		fObjType = aObjType;
		fAction = aAction;
		fSavePos= aSavePos;
		fData = aSaveData;
		fTime = System.currentTimeMillis( );
	}
}
