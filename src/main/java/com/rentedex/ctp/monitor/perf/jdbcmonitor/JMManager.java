/*
 * Static entry point for JDBC call monitoring. Call times accumulate in a tree of JMObject nodes
 * reached by tag paths under one shared root. A hash keyed by those nodes holds per-path statement
 * trackers. Timed-out statements go to a single lazily started JMTimeOutTrackThread, and
 * regTrackCallback installs the tracking callback on the proxy driver. The remaining methods are
 * JSON and string-array helpers that JMObject also uses.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.IJMTrackCallback;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMProxyDriver;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackCallbackImpl;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackObjcet_SQLStatement;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackObjcet_SQLStatementItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.songjian.utils.ArrayUtils;
import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.StringUtils;
import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public class JMManager
{
	
	private static long fSQLTimeOut = -1;
	
	public static long getSQLTimeOut( )
	{
		return fSQLTimeOut;
	}
	
	public static void setSQLTimeOut( long aSQLTimeOut )
	{
		fSQLTimeOut = aSQLTimeOut;
	}
	
	/**
	 * 事件方式
	 */
	private static IOnSQLTimeOutTrack fSQLTimeOutEvent;
	
	public static IOnSQLTimeOutTrack getSQLTimeOutEvent( )
	{
		return fSQLTimeOutEvent;
	}
	
	public static void setSQLTimeOutEvent( IOnSQLTimeOutTrack aSQLTimeOutEvent )
	{
		fSQLTimeOutEvent = aSQLTimeOutEvent;
	}
	
	/**
	 * 方式1，监控sql调用时间
	 */
	private static JMObject fSQLTrackRoot = newRoot( );
	
	public final static JMObject getSQLTrackRoot( )
	{
		return fSQLTrackRoot;
	}
	
	/**
	 * JMObject defines no equals or hashCode, so keys compare by identity. This works because
	 * getSubObjectByTags returns the same node each time for the same tag path.
	 */
	private final static ConcurrentHashMap<JMObject, JMTrackObjcet_SQLStatement> fSQLStatementHash = new ConcurrentHashMap<JMObject, JMTrackObjcet_SQLStatement>( );
	
	/**
	 * Creates the tree nodes for the path if they are missing and replaces any tracker already
	 * stored for it.
	 */
	public static JMTrackObjcet_SQLStatement markStatementTrack( String... aTags )
	{
		JMObject fJMObject = JMObject.getSubObjectByTags( getSQLTrackRoot( ), aTags );
		JMTrackObjcet_SQLStatement result = new JMTrackObjcet_SQLStatement( );
		result.setTags( aTags );
		fSQLStatementHash.put( fJMObject, result );
		return result;
	}
	
	/**
	 * Resolving the path creates nodes as a side effect, so removing an unknown path still adds
	 * empty nodes to the tree.
	 */
	public static void removeStatementTrack( String... aTags )
	{
		JMObject fJMObject = JMObject.getSubObjectByTags( getSQLTrackRoot( ), aTags );
		fSQLStatementHash.remove( fJMObject );
	}
	
	/**
	 * Like removeStatementTrack, a lookup for an unseen path adds empty nodes to the tree and
	 * returns null.
	 */
	public static JMTrackObjcet_SQLStatement getStatementTrackInfo( String... aTags )
	{
		JMObject fJMObject = JMObject.getSubObjectByTags( getSQLTrackRoot( ), aTags );
		return fSQLStatementHash.get( fJMObject );
	}
	
	public static JMTrackObjcet_SQLStatement getStatementTrackInfo( JMObject aJMObject )
	{
		return fSQLStatementHash.get( aJMObject );
	}
	
	public final static JMObject newRoot( )
	{
		return new JMObject( );
	}
	
	public final static JMObject addCallInfo( JMObject aRoot, long aUseTime, String... aTags )
	{
		return JMObject.addCallInfo( aRoot, aUseTime, aTags );
	}
	
	/**
	 * Levels start at 1: (1,2) is accepted, while (0,2) and (3,2) fail the assertions.
	 * JMSumObject.makeJMObjectTree fills the list.
	 */
	public final static List<JMSumObject> sumJMObject( JMObject aRoot , int aStartLevel,int aEndLevel )
	{
		ExceptionUtils.checkNull_Message( aRoot, "aRoot is null" );
		ExceptionUtils.assertFormat( aStartLevel > 0, "StartLevel must >= 1" );
		ExceptionUtils.assertFormat( aEndLevel >= aStartLevel, "aEndLevel error,stat=%d,end=%d", aStartLevel , aEndLevel );
		
		List<JMSumObject> result = new ArrayList<JMSumObject>( );
		
		JMSumObject.makeJMObjectTree( aRoot, aStartLevel, aEndLevel, result );
		
		return result;
	}
	
	/**
	 * A null list gives null and an empty list gives an empty array. A null element becomes a null
	 * entry, so positions are kept.
	 */
	public final static JSONArray toPutJSonList( Collection<? extends IJSonIEObject> aList )
	{
		if ( aList == null )
		{
			return null;
		}
		if ( aList.size( ) <= 0 )
		{
			return new JSONArray( );
		}
		JSONArray ftempArray = new JSONArray( aList.size( ) );
		for ( IJSonIEObject fitemObj : aList )
		{
			JSONObject fitem = null;
			if ( fitemObj != null )
			{
				fitem = fitemObj.exportToJSon( null );
			}
			ftempArray.add( fitem );
		}
		return ftempArray;
	}
	
	public final static JSONArray strArrayToJSonArray( List<String> aList )
	{
		if ( aList == null )
		{
			return null;
		}
		if ( aList.size( ) <= 0 )
		{
			return new JSONArray( );
		}
		JSONArray ftempArray = new JSONArray( aList.size( ) );
		for ( String fStr : aList )
		{
			ftempArray.add( fStr );
		}
		return ftempArray;
	}
	
	/**
	 * Clears the result first, so a null or empty array leaves it empty.
	 */
	public final static void jsonArrayToStrArray( JSONArray aArray, List<String> result )
	{
		result.clear( );
		if ( aArray == null )
		{
			return;
		}
		if ( aArray.size( ) <= 0 )
		{
			return;
		}
		for ( int i = 0; i < aArray.size( ); i++ )
		{
			result.add( aArray.getString( i ) );
		}
	}
	
	
	/**
	 * Blank input is not split: "  " gives ["  "]. Otherwise "a,b" gives ["a","b"], and
	 * String.split drops trailing empties, so "a,," gives ["a"].
	 */
	public static String[] strToArray( String aStr )
	{
		if ( aStr == null )
		{
			return null;
		}
		if ( StringUtils.isBlank( aStr ) )
		{
			return new String[] { aStr };
		}
		return aStr.split( "," );
	}
	
	public static String arrayToStr( String[] aArray )
	{
		return arrayToStr( aArray, "," );
	}
	
	/**
	 * A null array gives null and an empty one gives "". {"a","b"} gives "a,b", and a null element
	 * appears as "null".
	 */
	public static String arrayToStr( String[] aArray, String aSplit )
	{
		if ( aArray == null )
		{
			return null;
		}
		StringBuilder fBuffer = new StringBuilder( );
		for ( int i = 0; i < aArray.length; i++ )
		{
			if ( i != 0 )
			{
				fBuffer.append( aSplit );
			}
			fBuffer.append( aArray[i] );
		}
		return fBuffer.toString( );
	}
	
	/**
	 * Copies the array into a new one with aSize null slots at the end, e.g. {"x"} with 1 gives
	 * {"x", null}. doMerge uses this to extend a tag path by one level.
	 */
	public final static String[] expStrArray( String[] aArray, int aSize )
	{
		ExceptionUtils.assertFormat( aSize > 0, "size is %d", aSize );
		if ( ArrayUtils.isBlankArray( aArray ) )
		{
			return new String[aSize];
		}
		int flen = aArray.length + aSize;
		String[] result = new String[flen];
		java.lang.System.arraycopy( aArray, 0, result, 0, aArray.length );
		return result;
	}
	
	/**
	 * Renders the full stack trace into a string; null gives "".
	 */
	public final static String getExceptionStr( Throwable aEx )
	{
		if( aEx == null )
		{
			return "";
		}
		StringWriter fStringWriter = new StringWriter( );
		PrintWriter fWriter = new PrintWriter( fStringWriter );
		try
		{
			aEx.printStackTrace( fWriter );
			fWriter.flush( );
			return fStringWriter.toString( );
		}
		finally
		{
			fWriter.close( );
		}
	}
	
	public final static void addStringArray( List<String> aList, String[] aArray )
	{
		if ( ArrayUtils.isBlankArray( aArray ) )
		{
			return;
		}
		for ( String fItem : aArray )
		{
			aList.add( fItem );
		}
	}
	
	private static JMTimeOutTrackThread fSQLTimeOutThread;
	
	/**
	 * Set to true only after the thread has started; the thread also receives this flag.
	 */
	private static AtomicBoolean fSQLTimeOutThreadRun = new AtomicBoolean( );
	
	/**
	 * Double-checked start: the fast path reads the flag without locking, and the check is
	 * repeated under the lock.
	 */
	public final static void startTimeOutThread( )
	{
		if ( !fSQLTimeOutThreadRun.get( ) )
		{
			synchronized ( fSQLTimeOutThreadRun )
			{
				// another caller may have started the thread while waiting for the lock
				if ( fSQLTimeOutThreadRun.get( ) )
				{
					return;
				}
				fSQLTimeOutThread = new JMTimeOutTrackThread( fSQLTimeOutThreadRun );
				fSQLTimeOutThread.start( );
				fSQLTimeOutThreadRun.set( true );
			}
		}
	}
	
	/**
	 * Starts the thread on first use, then queues the item for it.
	 */
	public final static void doSQLTimeOutTrack( String[] aTags , JMTrackObjcet_SQLStatementItem aSQLItem )
	{
		startTimeOutThread( );
		fSQLTimeOutThread.addItem( aTags,aSQLItem );
	}
	
	/**
	 * Polls isEnd every 100 ms and returns at once if the thread was never started. Interrupts are
	 * printed and polling continues.
	 */
	public final static void waitSQLTimeOutEventEnd( )
	{
		if ( fSQLTimeOutThread == null )
		{
			return;
		}
		while( !fSQLTimeOutThread.isEnd( ) )
		{
			try
			{
				Thread.sleep( 100 );
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace( );
			}
		}
	}
	
	/**
	 * 初始化驱动代理，注册消息回调
	 */
	public final static void regTrackCallback( )
	{
		// Keeps an existing JMTrackCallbackImpl so repeated calls don't reset it, and replaces a
		// missing callback or any other type.
		IJMTrackCallback fCurrent = JMProxyDriver.getTrackCallback( );
		if ( fCurrent == null )
		{
			JMProxyDriver.setTrackCallback( new JMTrackCallbackImpl( ) );
		}
		else if ( !( fCurrent instanceof JMTrackCallbackImpl ) )
		{
			JMProxyDriver.setTrackCallback( new JMTrackCallbackImpl( ) );
		}
	}
}
