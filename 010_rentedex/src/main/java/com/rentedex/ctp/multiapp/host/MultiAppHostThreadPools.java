/*
 * Routes IMultiAppRunnable tasks to executor pools keyed by each task's pool name. A named pool is
 * created on first use, and tasks with a blank name go to a shared cached default pool. All
 * methods share one map of named pools and one lock object. Lookups hit the ConcurrentHashMap
 * first, and only pool creation runs under the lock, with a second lookup inside it so two racing
 * callers don't both build a pool. Background variants build a pool from an info object that owns
 * its executor and collects piece runs; only the creating call starts that owner.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MultiAppHostThreadPools 
{
	/**
	 * Holds named pools only, since blank names never reach this map, so the default pool can be
	 * neither found nor released through it. Plain, background and inactive-wait services share
	 * one key space, which the background paths check with instanceof.
	 */
	private ConcurrentHashMap<String, ExecutorService> fMap = new ConcurrentHashMap<String, ExecutorService>();
	private ExecutorService fDefaultExe;

	public MultiAppHostThreadPools()
	{
		// Default pool for tasks with blank pool names; being cached, its thread count grows with
		// demand.
		fDefaultExe = Executors.newCachedThreadPool(new MultiAppHostThreadFactory(false, "#Default"));
	}

	private final ExecutorService makeExecutorService(IMultiAppRunnable aRunnable)
	{
		return makeExecutorService(aRunnable, false);
	}
	/**
	 * With aRun false the caller wants the pool back to submit on; with aRun true the task is
	 * executed here and null is returned.
	 */
	private final ExecutorService doExecAndReturn(IMultiAppRunnable aRunnable, 
			boolean aRun, ExecutorService aExecutorService)
	{
		if( !aRun )
		{
			return aExecutorService;
		}
		else
		{
			aExecutorService.execute(aRunnable);
			return null;
		}
	}
	/**
	 * Example: two threads first asking for "io" both miss the lock-free get; the first inside the
	 * lock creates and stores the pool, and the second finds it on the re-check and takes the
	 * flage branch.
	 */
	private final ExecutorService makeExecutorService(IMultiAppRunnable aRunnable, boolean aRun)
	{		
		if( aRunnable == null )
		{
			throw new NullPointerException("Runnable is null!");
		}
		String fPoolName = aRunnable.getPoolName();		
		if( MultiAppUtils.isBlank(aRunnable.getPoolName()) )
		{				
			return doExecAndReturn(aRunnable, aRun, fDefaultExe);
		}		
		ExecutorService result = fMap.get(fPoolName);
		if( result != null)
		{
			return doExecAndReturn(aRunnable, aRun, result);
		}
		boolean flage = false;
		synchronized (fLockObj) 
		{
			result = fMap.get(fPoolName);
			if( result == null )
			{
				// The task itself decides what kind of executor backs its pool; only the thread
				// factory is supplied here.
				result = aRunnable.newExecutorService(new MultiAppHostThreadFactory(false, fPoolName));
				fMap.put(fPoolName, result);
			}
			else
			{
				flage = true;
			}
		}					
		if( flage )
		{
			return doExecAndReturn(aRunnable, aRun, result);			
		}
		else
		{			
			// A newly created pool is returned even after running the task, while every other
			// branch returns null when aRun is true, so execute returns non-null only when its
			// call created the pool.
			if( aRun )
			{
				result.execute(aRunnable);
			}
			return result;
		}
	}	
	public final ExecutorService execute(IMultiAppRunnable aRunnable)
	{
		ExecutorService result = makeExecutorService(aRunnable, true);
		return result;
	}
	/**
	 * Needs a pool back, so it uses the non-running overload and submits the task itself to get a
	 * Future.
	 */
	public final Future<?> submit(IMultiAppRunnable task)
	{
		ExecutorService fExe = makeExecutorService(task);
		return fExe.submit(task);
	}
	public final <T> Future<T> submit(IMultiAppRunnable task, T result)
	{
		ExecutorService fExe = makeExecutorService(task);
		return fExe.submit(task, result);
	}	
	/**
	 * Removing the entry first means the next task with this name creates a fresh pool; the
	 * removed one is stopped with shutdownNow. An unknown name returns null.
	 */
	public final ExecutorService releaseExecutorService(String aPoolName)
	{
		ExecutorService result = fMap.remove(aPoolName);
		if( result != null )
		{
			result.shutdownNow();
		}
		return result;
	}
	//----------------------------------------------------------
	// *_BackgroundExecutorService_*
	//----------------------------------------------------------
	private final MultiAppBackgroundExecutorService makeBackgroundExecutorService(IMultiAppPieceRun aPieceRun, long aWaitTime)
	{
		// Unlike plain tasks, a background piece run must name its pool. The new service is
		// returned only when this call created it; later callers for the same name are added to
		// the existing owner's info and get null.
		if( aPieceRun == null )
		{
			throw new NullPointerException("Runnable is null!");
		}
		String fPoolName = aPieceRun.getPoolName();
		if( MultiAppUtils.isBlank(aPieceRun.getPoolName()) )
		{				
			throw new NullPointerException("PoolName is null!");
		}
		ExecutorService fTemp = fMap.get(fPoolName);
		if( fTemp == null )
		{
			synchronized (fLockObj) 
			{
				fTemp = fMap.get(fPoolName);
				if( fTemp == null )
				{
					// The info object owns the executor and the wait time; the piece run is linked
					// to it before the service is published in the map.
					MultiAppBackgroundExecutorInfo fInfo = new MultiAppBackgroundExecutorInfo(aWaitTime,
							new MultiAppHostThreadFactory(true, fPoolName));
					aPieceRun.setExecutorInfo(fInfo);
					fTemp = fInfo.getExecutorService();
					fMap.put(fPoolName, fTemp);
					fInfo.add(aPieceRun);
					return (MultiAppBackgroundExecutorService)fTemp;
				}
			}						
		}
		else if( !(fTemp instanceof MultiAppBackgroundExecutorService) )
		{
			// A name already held by a plain or inactive-wait pool can't be reused for a
			// background pool.
			throw new ClassCastException(String.format("'%s' ExecutorService not a 'MultiAppBackgroundExecutorService' is '%s", fPoolName, fTemp.getClass().getName()));
		}
		MultiAppBackgroundExecutorService result = (MultiAppBackgroundExecutorService) fTemp;
		MultiAppBackgroundExecutorInfo fInfo = result.getOwner();
		fInfo.add(aPieceRun);
		aPieceRun.setExecutorInfo(fInfo);
		return null;
	}
	/**
	 * The owner info is executed on its own service only on first creation, so it runs once per
	 * pool and later piece runs just join it.
	 */
	public final ExecutorService executeBackgroundExecutor(IMultiAppPieceRun aPieceRun, long aWaitTime)
	{
		MultiAppBackgroundExecutorService result = makeBackgroundExecutorService(aPieceRun, aWaitTime);
		if( result != null )
		{
			result.execute(result.getOwner());
		}
		return result;
	}

	/**
	 * Same flow as the background variant, but the info gets an inactive wait and a lazy-run
	 * value; the service is returned only when this call created it.
	 */
	private final MultiAppBackgroundExecutorService_InactiveWait makeBackgroundExecutorService_InactiveWait(IMultiAppPieceRun aPieceRun, long aInactiveWait, long aLazyRun)
	{
		if( aPieceRun == null )
		{
			throw new NullPointerException("Runnable is null!");
		}
		String fPoolName = aPieceRun.getPoolName();
		if( MultiAppUtils.isBlank(aPieceRun.getPoolName()) )
		{				
			throw new NullPointerException("PoolName is null!");
		}
		ExecutorService fTemp = fMap.get(fPoolName);
		if( fTemp == null )
		{
			synchronized (fLockObj) 
			{
				fTemp = fMap.get(fPoolName);
				if( fTemp == null )
				{
					MultiAppBackgroundExecutorInfo_InactiveWait fInfo = new MultiAppBackgroundExecutorInfo_InactiveWait(aInactiveWait, aLazyRun, 
							new MultiAppHostThreadFactory(true, fPoolName));
					aPieceRun.setExecutorInfo(fInfo);
					fTemp = fInfo.getExecutorService();
					fMap.put(fPoolName, fTemp);
					fInfo.add(aPieceRun);
					return (MultiAppBackgroundExecutorService_InactiveWait)fTemp;
				}
			}						
		}
		else if( !(fTemp instanceof MultiAppBackgroundExecutorService_InactiveWait) )
		{
			// Rejects a name already held by another kind of pool.
			throw new ClassCastException(String.format("'%s' ExecutorService not a 'MultiAppBackgroundExecutorService' is '%s", fPoolName, fTemp.getClass().getName()));
		}
		MultiAppBackgroundExecutorService_InactiveWait result = (MultiAppBackgroundExecutorService_InactiveWait) fTemp;
		MultiAppBackgroundExecutorInfo_InactiveWait fInfo = result.getOwner();
		aPieceRun.setExecutorInfo(fInfo);
		fInfo.add(aPieceRun);
		return null;
	}
	/**
	 * As with executeBackgroundExecutor, only the call that created the pool executes the owner.
	 */
	public final ExecutorService executeBackgroundExecutor_InactiveWait(IMultiAppPieceRun aPieceRun, long aInactiveWait, long aLazyRun)
	{
		MultiAppBackgroundExecutorService_InactiveWait result = makeBackgroundExecutorService_InactiveWait(aPieceRun, aInactiveWait, aLazyRun);
		if( result != null )
		{
			result.execute(result.getOwner());
		}
		return result;
	}
	//----------------------------------------------------------
	// *_ThreadControl_*
	//----------------------------------------------------------	
	public final ExecutorService findExecutorService(String aPoolName)
	{
		// A blank name gives the default pool; an unknown name gives null, and no pool is created
		// here.
		if( MultiAppUtils.isBlank(aPoolName) )
		{
			return fDefaultExe;
		}
		else
		{
			return fMap.get(aPoolName);
		}
	}	

	/**
	 * Guards pool creation in all three make paths; field initializers run before the constructor
	 * body, so it exists before any method uses it.
	 */
	private Object fLockObj = new Object();
}
