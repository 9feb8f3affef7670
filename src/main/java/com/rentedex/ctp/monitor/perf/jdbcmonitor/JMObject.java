/*
 * Node of a call-statistics tree holding a tag, atomic totals of elapsed time and call count, and
 * children keyed by tag. Tag paths are resolved from a root by finding or creating children, and
 * addCallInfo adds to the node at the end of the path, so the root itself never accumulates.
 * Atomic counters and putIfAbsent let threads record into one tree at the same time. Trees can be
 * deep-copied, merged into another tree, and exported to or imported from JSON under the calltime,
 * callcount, tag and childs keys.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.songjian.utils.ArrayUtils;
import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public class JMObject implements IJSonIEObject
{
	private AtomicLong fCallTime;
	private AtomicLong fCallCount;
	private java.lang.String fTag;
	private ConcurrentHashMap<String, JMObject> fChildHash = new ConcurrentHashMap<String, JMObject>( );
	
	public static final String C_sValueName_CallTime = "calltime";
	public static final String C_sValueName_CallCount = "callcount";
	public static final String C_sValueName_Tag = "tag";
	public static final String C_sValueName_Childs = "childs";
	
	/**
	 * Overwrites counters, tag and children. Null child entries are skipped, and children sharing
	 * a tag overwrite one another in the hash.
	 */
	public void importFromJSon( JSONObject aJSON )
	{
		fCallTime.set( aJSON.getLong( C_sValueName_CallTime ) );
		fCallCount.set( aJSON.getLong( C_sValueName_CallCount ) );
		fTag = aJSON.getString( C_sValueName_Tag );
		fChildHash.clear( );
		
		JMObject[] fArray = importFromJSon_Array( aJSON.getJSONArray( C_sValueName_Childs ) );
		
		if ( ArrayUtils.isBlankArray( fArray ) )
		{
			return;
		}
		
		for ( JMObject fObj : fArray )
		{
			if ( fObj == null )
			{
				continue;
			}
			fChildHash.put( fObj.getTag( ), fObj );
		}
	}
	
	/**
	 * Writes the counters as strings and exports children recursively through toPutJSonList. It
	 * fills the given object if one is passed, else a new one.
	 */
	@Override
	public JSONObject exportToJSon( JSONObject aJSONObject )
	{
		JSONObject result;
		if ( aJSONObject == null )
		{
			result = new JSONObject( );
		}
		else
		{
			result = aJSONObject;
		}
		result.put( C_sValueName_CallTime, Long.toString( fCallTime.get( ) ) );
		result.put( C_sValueName_CallCount, Long.toString( fCallCount.get( ) ) );
		result.put( C_sValueName_Tag, fTag );
		result.put( C_sValueName_Childs, JMManager.toPutJSonList( getChilds( ) ) );
		return result;
	}
	
	/**
	 * Resets counters and tag only; children stay attached.
	 */
	public void clear( )
	{
		fCallTime.set( 0 );
		fCallCount.set( 0 );
		fTag = null;
	}
	
	/**
	 * null gives null and an empty array gives a zero-length array. A null or empty entry leaves a
	 * null slot at its index.
	 */
	public static JMObject[] importFromJSon_Array( JSONArray aArray )
	{
		if ( aArray == null )
		{
			return null;
		}
		if ( aArray.size( ) <= 0 )
		{
			return new JMObject[ 0 ];
		}
		JMObject[] result = new JMObject[ aArray.size( ) ];
		for ( int i = 0; i < result.length; i++ )
		{
			JSONObject fItem = aArray.getJSONObject( i );
			if ( fItem == null || fItem.isEmpty( ) )
			{
				result[ i ] = null;
				continue;
			}
			result[ i ] = new JMObject( );
			result[ i ].importFromJSon( fItem );
		}
		return result;
	}
	
	public static void importFromJSon_List( Collection<JMObject> aList, JSONArray aArray )
	{
		aList.clear( );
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
			JSONObject fItem = aArray.getJSONObject( i );
			if ( fItem == null || fItem.isEmpty( ) )
			{
				aList.add( null );
				continue;
			}
			JMObject fItemObj = new JMObject( );
			fItemObj.importFromJSon( fItem );
			aList.add( fItemObj );
		}
	}
	
	public JMObject( )
	{
		fCallTime = new AtomicLong( );
		fCallCount = new AtomicLong( );
	}
	
	/**
	 * Deep copy: each child is copied recursively, so the copy shares no nodes or counters with
	 * this tree.
	 */
	public final JMObject copy( )
	{
		JMObject result = new JMObject( );
		result.fCallCount.set( this.fCallCount.get( ) );
		result.fCallTime.set( this.fCallTime.get( ) );
		result.fTag = this.fTag;
		for ( Map.Entry<String, JMObject> fEntry : this.fChildHash.entrySet( ) )
		{
			JMObject fchild = fEntry.getValue( ).copy( );
			result.fChildHash.put( fEntry.getKey( ), fchild );
		}
		return result;
	}
	
	/**
	 * Adds every node below the source root into the destination at the same tag path, creating
	 * missing nodes and summing values. Example: source a=(10 ms,2) with child b=(4 ms,1), merged
	 * into destination a=(5 ms,1), gives a=(15 ms,3) and a/b=(4 ms,1).
	 */
	public static final void merge( JMObject aSrcRoot, JMObject aDesRoot )
	{
		if ( aSrcRoot == null )
		{
			return;
		}
		for ( Map.Entry<String, JMObject> fEntry : aSrcRoot.fChildHash.entrySet( ) )
		{
			JMObject fItem = fEntry.getValue( );
			doMerge( aDesRoot, fItem );
		}
	}
	
	/**
	 * Builds a fresh path array from the parent's path plus this node's tag, so siblings don't
	 * share an array. It adds this node's time and count at that path, then recurses into the
	 * children.
	 */
	private static final void doMerge( JMObject aRoot, JMObject aObject, String... aOwnerTag )
	{
		String[] fCurrentTags = JMManager.expStrArray( aOwnerTag, 1 );
		int fIndex = fCurrentTags.length - 1;
		fCurrentTags[ fIndex ] = aObject.getTag( );
		addCallInfo( aRoot, aObject.getCallTime( ), aObject.getCallCount( ), fCurrentTags );
		
		for ( Map.Entry<String, JMObject> fEntry : aObject.fChildHash.entrySet( ) )
		{
			doMerge( aRoot, fEntry.getValue( ), fCurrentTags );
		}
	}
	
	public Collection<JMObject> getChilds( )
	{
		return fChildHash.values( );
	}
	
	public java.lang.String getTag( )
	{
		return fTag;
	}
	
	public void setTag( java.lang.String aTag )
	{
		fTag = aTag;
	}
	
	public long getCallTime( )
	{
		return fCallTime.get( );
	}
	
	public long getCallCount( )
	{
		return fCallCount.get( );
	}
	
	/**
	 * Blank tags are rejected. If another thread's putIfAbsent wins, its node is used and the new
	 * one is dropped, and only the inserted node gets its tag set.
	 */
	private final JMObject findAndAddJMObject( String aTag )
	{
		ExceptionUtils.checkBlankStr( aTag, "aTag" );
		JMObject result = fChildHash.get( aTag );
		if ( result == null )
		{
			result = new JMObject( );
			JMObject ftemp = fChildHash.putIfAbsent( aTag, result );
			if ( ftemp != null )
			{
				result = ftemp;
			}
			else
			{
				result.setTag( aTag );
			}
		}
		return result;
	}
	
	private final void addUseTime( long aUseTime )
	{
		fCallCount.incrementAndGet( );
		fCallTime.addAndGet( aUseTime );
	}
	
	private final void addUseTime( long aUseTime, long aCount )
	{
		fCallCount.addAndGet( aCount );
		fCallTime.addAndGet( aUseTime );
	}
	
	final static JMObject addCallInfo( JMObject aRoot, long aUseTime, String... aTags )
	{
		JMObject result = getSubObjectByTags( aRoot, aTags );
		result.addUseTime( aUseTime );
		return result;
	}
	
	final static JMObject addCallInfo( JMObject aRoot, long aUseTime, long aCount, String... aTags )
	{
		JMObject result = getSubObjectByTags( aRoot, aTags );
		result.addUseTime( aUseTime, aCount );
		return result;
	}
	
	/**
	 * Walks the path, creating nodes as needed. An empty tag list would leave the root as the
	 * result, which the final assertion rejects, so at least one tag is required.
	 */
	final static JMObject getSubObjectByTags( JMObject aRoot, String... aTags )
	{
		ExceptionUtils.assertFormat( aTags != null, "aRoot JMObject tags is null!" );
		JMObject ftemp = aRoot;
		for ( String fTagItem : aTags )
		{
			ftemp = ftemp.findAndAddJMObject( fTagItem );
		}
		ExceptionUtils.checkNull_Message( ftemp, "find JMObject is null" );
		ExceptionUtils.assertFormat( ftemp != aRoot, "find JMObject is equal root" );
		
		return ftemp;
	}
	
	/**
	 * Removes only a direct child, with its whole subtree.
	 */
	final JMObject removeChild( String aTag )
	{
		return fChildHash.remove( aTag );
	}
	
}
