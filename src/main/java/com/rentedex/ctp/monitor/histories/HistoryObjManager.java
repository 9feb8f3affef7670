/*
 * Buffers history records in memory and writes them to a database table in background batches.
 * start runs a SQL resource to create the tables and registers a SaveTask with the shared
 * background executor. put adds each record to that task's list and wakes the executor, and each
 * run swaps out the pending list and inserts it in one transaction. end unregisters the task and
 * flushes what is left. put drops records whenever no task is registered, so start must come
 * first.
 */
package com.rentedex.ctp.monitor.histories;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.ProxyDriverUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.songjian.utils.ArrayListEx;
import org.songjian.utils.BackgroundExecutor;
import org.songjian.utils.LogUtils;

public class HistoryObjManager
{
	
	/**
	 * JDBC URL given to DriverManager for table creation and for every batch; it must be set
	 * before start.
	 */
	private java.lang.String fConUrl;
	
	public java.lang.String getConUrl( )
	{
		return fConUrl;
	}
	
	public static final void outDebugFmt( String aFmt , Object ... args )
	{
		LogUtils.outDebugFmt( aFmt, args );
	}
	
	public void setConUrl( java.lang.String aConUrl )
	{
		this.fConUrl = aConUrl;
	}
	
	private static final HistoryObjManager fManager = new HistoryObjManager( );
	
	public static final HistoryObjManager getInstance( )
	{
		return fManager;
	}
	
	private final void createSaveTables( Connection aSaveCon ) throws Exception
	{
		JMTrackUtils.execResourceSQL( aSaveCon, //
				JMTrackUtils.getPackageResourceName( HistoryObjManager.class, "SQL_HistoriyObj.properties" ) );
	}
	
	/**
	 * Opens a connection only to run the table script and closes it even if the script fails;
	 * failures go to ProxyDriverUtils.raiseException.
	 */
	private final void init( )
	{
		// 初始化表
		try
		{
			Connection fSaveCon = DriverManager.getConnection( fConUrl );
			try
			{
				createSaveTables( fSaveCon );
			}
			finally
			{
				fSaveCon.close( );
			}
		}
		catch ( Exception ex )
		{
			ProxyDriverUtils.raiseException( ex );
		}
	}
	
	private final void unInit( )
	{
	}
	
	private class SaveTask implements BackgroundExecutor.RunnableEnd
	{
		/**
		 * Running totals of records handed to saveList and milliseconds spent saving, failed
		 * batches included.
		 */
		private long fCount;
		private long fSaveUseTime;
		private ArrayListEx<HistoryObj> fPutList = new ArrayListEx<HistoryObj>( );
		
		/**
		 * Copies and resets the pending list under the lock, then saves outside it, so put only
		 * waits for the copy and not the database. An empty list returns without opening a
		 * connection.
		 */
		public void run( )
		{
			ArrayListEx<HistoryObj> ftemp = null;
			synchronized ( fPutList )
			{
				if ( fPutList.size( ) <= 0 )
				{
					return;
				}
				ftemp = new ArrayListEx<HistoryObj>( fPutList );
				fPutList.reNew( 50 );
			}
			saveList( ftemp );
		}
		
		private final void addToList( HistoryObj aObj )
		{
			synchronized ( fPutList )
			{
				fPutList.add( aObj );
			}
		}
		
		/**
		 * A batch is one transaction: any insert failure rolls back every row of it and rethrows.
		 * Auto-commit is set back to true before the connection closes.
		 */
		private void doSaveList( List<HistoryObj> aSaveList ) throws Exception
		{
			Connection fSaveCon = DriverManager.getConnection( fConUrl );
			try
			{
				fSaveCon.setAutoCommit( false );
				try
				{
					PreparedStatement fPs = fSaveCon.prepareStatement( C_sSQL_InsertHistoryObject );
					try
					{
						for ( HistoryObj fHistoryObj : aSaveList )
						{
							JMTrackUtils.execPS( fPs, fHistoryObj.getInsertValues( ) );
							fPs.clearParameters( );
						}
					}
					finally
					{
						fPs.close( );
					}
					fSaveCon.commit( );
				}
				catch ( Exception ex )
				{
					fSaveCon.rollback( );
					throw ex;
				}
				finally
				{
					fSaveCon.setAutoCommit( true );
				}
			}
			finally
			{
				fSaveCon.close( );
			}
		}
		
		/**
		 * Exceptions are printed and swallowed, so a failed batch is not retried.
		 */
		private void saveList( List<HistoryObj> aSaveList )
		{
			long fStime = System.currentTimeMillis( );
			try
			{
				fCount += aSaveList.size( );
				try
				{
					doSaveList( aSaveList );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace( );
				}
			}
			finally
			{
				fSaveUseTime = fSaveUseTime + ( System.currentTimeMillis( ) - fStime );
			}
		}
		
		/**
		 * Has no empty check, unlike run, so with nothing pending it still opens a connection and
		 * commits an empty transaction.
		 */
		public void onEnd( )
		{
			ArrayListEx<HistoryObj> ftemp = null;
			synchronized ( fPutList )
			{
				ftemp = new ArrayListEx<HistoryObj>( fPutList );
				fPutList.clear( );
			}
			saveList( ftemp );
		}
	}
	
	/**
	 * Volatile because put is not synchronized and must see the task that start sets and end
	 * clears.
	 */
	private volatile SaveTask fSaveTask;
	
	private static final String C_sSQL_InsertHistoryObject = "insert into historyobject(objid,objtype,userid,action,savepos,time,data,extradata) " + //
			" values(?,?,?,?,?,?,?,?) ";
	
	/**
	 * A call while a task exists does nothing, so tables are created once per start/end cycle.
	 */
	public final synchronized void start( )
	{
		if ( fSaveTask != null )
		{
			return;
		}
		init( );
		fSaveTask = new SaveTask( );
		BackgroundExecutor.getBackgroundExecutor( ).addTask( fSaveTask );
	}
	
	/**
	 * Records passed before start or after end are discarded. notifyInactiveWait wakes the
	 * executor so the batch runs soon.
	 */
	public final void put( HistoryObj aObj )
	{
		try
		{
			if ( fSaveTask == null )
			{
				return;
			}
			fSaveTask.addToList( aObj );
			BackgroundExecutor.getBackgroundExecutor( ).getWait( ).notifyInactiveWait( );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace( );
		}
	}
	
	/**
	 * Clearing the field before draining makes later puts drop their records; run and then onEnd
	 * flush everything queued up to that point.
	 */
	public final synchronized void end( )
	{
		if ( fSaveTask != null )
		{
			SaveTask fCurrent = fSaveTask;
			BackgroundExecutor.getBackgroundExecutor( ).removeTask( fSaveTask );
			fSaveTask = null;
			fCurrent.run( );
			fCurrent.onEnd( );
		}
		unInit( );
	}
	
	/**
	 * The long id is boxed, so records made here always carry a non-null object id.
	 */
	public static final HistoryObj newObj( long aObjId, String aObjType, String aAction , String aSavePos, ISaveData aSaveData )
	{
		return new HistoryObj( aObjId, aObjType, aAction,aSavePos, aSaveData );
	}
}
