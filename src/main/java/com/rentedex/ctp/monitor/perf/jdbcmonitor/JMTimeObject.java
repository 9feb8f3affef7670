/*
 * Keeps a sliding window of call statistics by time bucket. Time is cut into buckets of fStep
 * milliseconds, and each finished call is split across the buckets it spans and added to a
 * JMObject tree whose first tag level is the bucket number. Calls are registered in fInProcess at
 * start and pushed at end, and copyToReport snapshots the tree and adds still-running calls
 * without touching the live tree. Only the last fCount buckets are kept: with step 1000 and count
 * 60, time 125000 keeps buckets 66 to 125.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.songjian.utils.ExceptionUtils;

public class JMTimeObject{
	
	/**
	 * 当前样本的根
	 */
	private JMObject fRoot;
	
	/**
	 * 采样步长(以毫秒为单位)
	 */
	private long fStep;
	
	/**
	 * 样本总个数
	 */
	private int fCount;
	
	/**
	 * 正在处理中的调用对象
	 */
	private ConcurrentHashMap<JMCallingObj, JMCallingObj> fInProcess;
	
	/**
	 * 读写锁
	 */
	private ReadWriteLock fReadWriteLock;
	

	/**
	 * 构造样本单元
	 * @param aStep 步长
	 * @param aCount 采样个数
	 */
	public JMTimeObject(long aStep,int aCount){
		// Steps under 100 ms and counts of zero or less are rejected.
		ExceptionUtils.assertFormat(aStep >= 100, "step <100!setp=%d", aStep);
		ExceptionUtils.assertFormat(aCount > 0, "count <=0!count=%d", aCount);
		fStep = aStep;
		fCount = aCount;
		fRoot = JMManager.newRoot();
		fInProcess = new ConcurrentHashMap<JMCallingObj, JMCallingObj>();
		fReadWriteLock = new ReentrantReadWriteLock();
	}
	
	/**
	 * 获取样本根节点
	 * @return	统计根
	 */
	public JMObject getRoot() {
		return fRoot;
	}
	
	/**
	 * Maps milliseconds to a bucket number; for example 2500 with step 1000 is bucket 2.
	 */
	private final static long getTimeFlage(long aTime,long aStep){
		return aTime/aStep;
	}
	
	/**
	 * 创建起始标签
	 * @param aTags 调用的标签组
	 * @return 构造后的标签组
	 */
	final static String[] makeTages(final String[] aTags){
		// Returns an array one longer than aTags with index 0 left free for the bucket number;
		// null aTags gives a single-slot array.
		String[] result;
		int fSize;
		if(aTags == null){
			fSize = 1;
		}else{
			fSize = aTags.length+1;
		}
		result = new String[fSize];
		if(aTags != null){
			System.arraycopy(aTags,0,result,1,aTags.length);
		}
		return result;
	}
	
	final static JMCallingObj newCallInfo(long aTime,String... aTags){
		JMCallingObj result = new JMCallingObj();
		String[] fTages = makeTages(aTags);
		result.setStartTime(aTime);
		fTages[0] = "";
		result.setTages(fTages);
		return result;
	}
	
	/**
	 * 投递直接的开始调用
	 * @param aCallObj 调用对象
	 */
	final void putStartCallInfo(JMCallingObj aCallObj){
		fInProcess.put(aCallObj, aCallObj);
	}
	
	/**
	 * 开始一个调用,放入调用树
	 * @param aTags 调用的标签组
	 * @return 调用对象
	 */
	public final JMCallingObj startCallInfo(String... aTags){
		JMCallingObj result = newCallInfo(System.currentTimeMillis(),aTags);
		fInProcess.put(result, result);
		return result;
	}
	
	/**
	 * 生成各级日志并推送到统计树
	 * @param aRoot 统计根节点
	 * @param aCallObj 调用对象
	 * @param aEndTime 结束时间
	 * @param aStep 采样步长
	 * @param aLimit 起始样本下限
	 * @param aCount 生成样本个数
	 */
	private static final void splitToPush(JMObject aRoot,JMCallingObj aCallObj,long aEndTime,long aStep,long aLimit,int aCount){
		// Pushes one slice per bucket, from the start bucket (raised to aLimit) through the end
		// bucket. Example: step 1000, start 2500, a call ending at 4200 and limit 0 records 500,
		// 1000 and 200 ms in buckets 2, 3 and 4. A call that stays inside one bucket takes the
		// first branch and records its whole duration. A start earlier than aLimit is measured
		// from the start of bucket aLimit.
		long fSum;
		long fUseTime;
		long fCurrentEnd;
		
		long fT1 = getTimeFlage(aCallObj.getStartTime(),aStep);
		fT1 = Math.max(aLimit, fT1);
		long fT2 = getTimeFlage(aEndTime,aStep);
		// Works on a copy, so writing the bucket into index 0 leaves the call's own tags
		// unchanged.
		String[] fTags = Arrays.copyOf(aCallObj.getTages(),aCallObj.getTages().length);
		fSum = 0;
		for(long i = fT1;i <= fT2;i++){
			fCurrentEnd = Math.min((i+1)*aStep,aCallObj.getEndTime2Now());
			if(i == fT1){
				if(aLimit <= getTimeFlage(aCallObj.getStartTime(),aStep)){
					fUseTime = fCurrentEnd-aCallObj.getStartTime();
				}else{
					fUseTime = fCurrentEnd - aLimit*aStep;
				}
			}else if(fT2 == i){
				fUseTime = fCurrentEnd - i*aStep;
			}else{
				fUseTime = aStep;
			}
			fTags[0] = Long.toString(i);
			fSum += fUseTime;
			JMObject.addCallInfo(aRoot, fUseTime, aCount, fTags);
		}
		fUseTime = aEndTime - aCallObj.getStartTime();
	}
	
	private volatile long fLastClearNode;
	
	/**
	 * 定期清理超时节点
	 * @param aTime 当前时间
	 * @param aLimit 允许下限
	 */
	private final void doClearTimeOutNode(long aTime,long aLimit){
		// Throttles pruning: the first call sets a marker half a window ahead, and the tree is
		// pruned only once the window's lower bound passes it. The marker then moves to half a
		// window behind the current bucket. With count 60, a first end in bucket 100 sets 130, so
		// pruning happens at bucket 190 and next at 220.
		if(fLastClearNode <= 0){
			fLastClearNode = getTimeFlage(System.currentTimeMillis(),fStep)+Math.max(1, (fCount/2));
		}
		if(aLimit <= fLastClearNode){
			return;
		}
		long fCurrentNode = fLastClearNode;
		fLastClearNode = getTimeFlage(System.currentTimeMillis(),fStep)-Math.max(1, (fCount/2));
		clearOutOfCount(aTime);
	}
	
	/**
	 * 结束一个调用,并放入树中
	 * @param aCallObj 调用对象
	 */
	public final void endCallInfo(JMCallingObj aCallObj){
		if(aCallObj == null){
			return;
		}
		long fEndTime = System.currentTimeMillis();
		long fLimit = getStartLimit(fEndTime);
		aCallObj.setEndTime(fEndTime);
		// Pruning runs before the read lock is taken because clearOutOfCount takes the write lock,
		// and a ReentrantReadWriteLock cannot upgrade a held read lock.
		doClearTimeOutNode(fEndTime,fLimit);
		// The read lock lets calls end alongside each other while keeping out copyToReport and
		// pruning.
		fReadWriteLock.readLock().lock();
		try{
			// Pushes only if the call was still registered, so ending a call twice, or one never
			// started, records nothing.
			JMCallingObj fItem=  fInProcess.remove(aCallObj);
			if(fItem == null){
				return;
			}
			splitToPush(fRoot,aCallObj,aCallObj.getEndTime2Now(),fStep,fLimit,1);
		}finally{
			fReadWriteLock.readLock().unlock();
		}
		
	}
	
	/**
	 * 获取统计的起始样本
	 * @param aNow 当前时间
	 * @return 系统的起始样本
	 */
	private final long getStartLimit(long aNow){
		return getTimeFlage(aNow,fStep)-fCount+1;
	}
	
	/**
	 * 拷贝一个与当前实例一致的增量的样本统计树
	 * @return 统计根节点
	 */
	public final JMObject copyToReport(){
		ArrayList<JMCallingObj> fTemp = new ArrayList<JMCallingObj>();
		JMObject result;
		long fReportTime = System.currentTimeMillis();
		 // The write lock makes the tree copy and the running-call list one consistent snapshot.
		 fReadWriteLock.writeLock().lock();
		try{
			result = fRoot.copy();
			fTemp.addAll(fInProcess.values());
		}finally{
			fReadWriteLock.writeLock().unlock();
		}
		long fLimit = getStartLimit(fReportTime);
		// Running calls are pushed into the copy only, using their time so far, and stay in
		// fInProcess.
		for(JMCallingObj fCallingItem : fTemp){
			long fEndTime;
			fEndTime = fCallingItem.getEndTime2Now();
			splitToPush(result, fCallingItem, fEndTime, fStep,fLimit,1);
		}
		doClearOutOfCount(result, fReportTime);
		return result;
	}
	
	public final void clearOutOfCount(long aEndTime){
		fReadWriteLock.writeLock().lock();
		try{
			doClearOutOfCount(fRoot,aEndTime);
		}finally{
			fReadWriteLock.writeLock().unlock();
		}
	}
	
	public final void mergeRoot(JMObject aRoot){
		JMObject.merge(aRoot, fRoot);
	}
	
	/**
	 * 清理超出采样位置的样本
	 * @param aRoot 样本树根
	 * @param aEndTime 结束时间
	 */
	public final void doClearOutOfCount(JMObject aRoot,long aEndTime){
		// Each top-level tag is parsed as a bucket number. Keys are collected first and removed
		// afterwards, so the child collection is not changed during iteration.
		ArrayList<String> fClearKeys = new ArrayList<String>();
		ExceptionUtils.checkNull_Message(aRoot, "root is null");
		long fLimit = getStartLimit(aEndTime);
		for(JMObject fObj : aRoot.getChilds()){
			long fTagLong = Long.parseLong(fObj.getTag());
			if(fLimit > fTagLong){
				fClearKeys.add(fObj.getTag());
			}			
		}
		for(String fKey : fClearKeys){
			aRoot.removeChild(fKey);
		}
	}
	
	
}
