/*
 * Collects requests to wake a main process after its sub-processes, writes them to the database
 * and tracks them in memory according to subProcessTotal. saveMainProcessAwakenRequest builds a
 * request and passes it to the inherited batch task with addTask. doBatch writes each request
 * through the DAO, then either appends it to a static queue (positive subProcessTotal) or adds one
 * to a per-node counter in a cache map. A second cache map holds the ids of queued requests, so
 * initCacheFromDB can rebuild this state without queuing a request twice. initCache must run
 * first, since both maps stay null until it does.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.workflow.dao.MainProcessAwakenRequestDao;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.po.MainProcessAwakenRequest;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MainProcessAwakenManagerImpl extends AsynchronousBatchTask<MainProcessAwakenRequest> implements MainProcessAwakenManager{

    private MainProcessAwakenRequestDao mainProcessAwakenRequestDao;
	private final static CacheAccessable cacheFactory = CacheFactory.getInstance(MainProcessAwakenManager.class);
    /**
     * Static, so every instance of this class shares one queue, while each instance gets its two
     * maps from the cache factory.
     */
    private static ConcurrentLinkedQueue<MainProcessAwakenRequest> mainProcessAwakenRequestQueue = new ConcurrentLinkedQueue<MainProcessAwakenRequest>();
    /**
     * Counts requests whose subProcessTotal is not positive, keyed by mainProcessId + "_" +
     * mainNodeId, e.g. "P1_N2".
     */
    private CacheMap<String, Integer> mainProcessAwakenRequestMap;
    /**
     * Maps a request id to itself and is used as a set of ids that are queued, or marked to be
     * queued.
     */
    private CacheMap<Long,Long> mainProcessAwakenRequestQueueMap;

	//cache创建"mainProcessAwakenRequestMap"的缓存对象
	@Override
	public void initCache(){
		this.mainProcessAwakenRequestMap = cacheFactory.createMap("mainProcessAwakenRequestMap");
		this.mainProcessAwakenRequestQueueMap = cacheFactory.createMap("mainProcessAwakenRequestQueueMap");
	}

	//启动初始化cache，从数据库读取唤醒信息到队列或map中
	@Override
	public void initCacheFromDB(){
		// Replays every stored request into either the queue or the counter map.
		List<MainProcessAwakenRequest> mainProcessAwakenRequestList = this.mainProcessAwakenRequestDao.getAll();
		for(MainProcessAwakenRequest mainProcessAwakenRequest: mainProcessAwakenRequestList){
			//如果子流程数大于0，则放入队列
			if(mainProcessAwakenRequest.getSubProcessTotal() > 0){
				//如果已经在队列中，则无需添加
				if (this.mainProcessAwakenRequestQueueMap.contains(mainProcessAwakenRequest.getId())){
					// Skip ids already marked as queued, so running this again, or a request
					// accepted since startup, does not enter the queue twice.
					continue;
				}
				//将唤醒信息添加至队列
				this.mainProcessAwakenRequestQueue.add(mainProcessAwakenRequest);
				this.mainProcessAwakenRequestQueueMap.put(mainProcessAwakenRequest.getId(), mainProcessAwakenRequest.getId());
			}else{//如果子流程数不大于0，则放入map
				String key = mainProcessAwakenRequest.getMainProcessId() + "_" + mainProcessAwakenRequest.getMainNodeId();
				//如果map中节点的子流程数未初始化，则初始化为0
				Integer currentSubProcessTotal = this.mainProcessAwakenRequestMap.get(key);
				if (currentSubProcessTotal == null) {
					// First request for this key: the increment below makes the count 1, and a
					// second request for "P1_N2" raises it to 2.
					currentSubProcessTotal = 0;
				}
				//将已创建的子流程数加1
				currentSubProcessTotal++;
				//保存cache中当前节点的子流程总数
				this.mainProcessAwakenRequestMap.put(key, currentSubProcessTotal);
			}
		}
	}
	
    /**
     * 保存流程对主流程的唤醒信息，进入队列或map
     *
     * @param mainProcessId
     * @param mainCaseId
     * @param mainWorkitemId
     * @param mainWorkitemUserId
     * @param mainWorkitemAccountId
     * @param mainNodeId
     * @param popNodeSelected
     * @param popNodeCondition
     * @param subProcessId
     * @param subProcessTotal
     */
	@Override
    public void saveMainProcessAwakenRequest(String mainProcessId, Long mainCaseId, Long mainWorkitemId, Long mainWorkitemUserId, Long mainWorkitemAccountId, String mainNodeId, String
            popNodeSelected, String popNodeCondition,String subProcessId, int subProcessTotal) {
		//将当前流程保存为待唤醒主流程，保存入队列，后续由job批量保存数据库
        MainProcessAwakenRequest mainProcessAwakenRequest = new MainProcessAwakenRequest();
        // The id is assigned here so it can be recorded in the id map below.
        mainProcessAwakenRequest.setIdIfNew();
        mainProcessAwakenRequest.setMainProcessId(mainProcessId);
        mainProcessAwakenRequest.setMainCaseId(mainCaseId);
        mainProcessAwakenRequest.setMainWorkitemId(mainWorkitemId);
        mainProcessAwakenRequest.setMainWorkitemUserId(mainWorkitemUserId);
        mainProcessAwakenRequest.setMainWorkitemAccountId(mainWorkitemAccountId);
        mainProcessAwakenRequest.setMainNodeId(mainNodeId);
        mainProcessAwakenRequest.setPopNodeSelected(popNodeSelected);
        mainProcessAwakenRequest.setPopNodeCondition(popNodeCondition);
        mainProcessAwakenRequest.setSubProcessId(subProcessId);
        mainProcessAwakenRequest.setSubProcessTotal(subProcessTotal);
        mainProcessAwakenRequest.setCreateTime(new java.sql.Timestamp(System.currentTimeMillis()));
        //如果子流程大于0，则另外一个线程flow job处理该消息，若等于0，则该消息不被放入队列，由自身查询唤醒
        if (mainProcessAwakenRequest.getSubProcessTotal() > 0) {
            // Marked as queued at once, before doBatch adds it to the queue, so initCacheFromDB
            // already treats it as queued.
            this.mainProcessAwakenRequestQueueMap.put(mainProcessAwakenRequest.getId(), mainProcessAwakenRequest.getId());
        }
        // Requests with subProcessTotal 0 or less are passed on too; doBatch sends them to the
        // counter map instead of the queue.
        super.addTask(mainProcessAwakenRequest);
    }

    /**
     * 删除数据库中保存的主流程唤醒信息
     *
     * @param processId
     * @param nodeId
     */
    @Override
    public void deleteMainProcessAwakenRequest(String processId, String nodeId) {
        // Removes rows by process and node id only; the in-memory queue and maps are left as they
        // are.
        this.mainProcessAwakenRequestDao.deleteMainProcessAwakenRequestDao(processId, nodeId);
    }


	//后台线程批量处理多条数据的方法
	protected void doBatch(List<MainProcessAwakenRequest> mainProcessAwakenRequestList) {
		// A null or empty batch writes nothing.
		if(null == mainProcessAwakenRequestList || mainProcessAwakenRequestList.isEmpty()){
			return;
		}
		// Each request is written to the database before it appears in the queue or the counter.
		for(MainProcessAwakenRequest mainProcessAwakenRequest: mainProcessAwakenRequestList){
			//保存至数据库
			this.saveMainProcessAwakenRequestToDB(mainProcessAwakenRequest);
			//放入唤醒队列
			if(mainProcessAwakenRequest.getSubProcessTotal() > 0){
				// Its id entry in the id map was set when saveMainProcessAwakenRequest accepted
				// it.
				this.mainProcessAwakenRequestQueue.add(mainProcessAwakenRequest);
			}else{//放入cache中的节点统计
				// Same key format and counting as initCacheFromDB, so both paths add to the same
				// totals.
				String key = mainProcessAwakenRequest.getMainProcessId() + "_" + mainProcessAwakenRequest.getMainNodeId();
				Integer currentSubProcessTotal = this.mainProcessAwakenRequestMap.get(key);
				if (currentSubProcessTotal == null) {
					currentSubProcessTotal = 0;
				}
				//将已创建的子流程数加1
				currentSubProcessTotal++;
				//保存cache中当前节点的子流程总数
				this.mainProcessAwakenRequestMap.put(key, currentSubProcessTotal);
			}
		}
	}

	//保存主流程唤醒信息到数据库
	@Override
	public void saveMainProcessAwakenRequestToDB(MainProcessAwakenRequest mainProcessAwakenRequest){
		this.mainProcessAwakenRequestDao.saveOrUpdate(mainProcessAwakenRequest);
	}
	
	//从队列中取出一条待处理的主流程唤醒信息
	@Override
	public MainProcessAwakenRequest getMainProcessAwakenRequestFromQueue(){
		// poll does not block: it returns null when the queue is empty, and that null is passed
		// back to the caller.
		MainProcessAwakenRequest mainProcessAwakenRequest = this.mainProcessAwakenRequestQueue.poll();
        if (null != mainProcessAwakenRequest) {
            // Clear the mark so a later initCacheFromDB or saveMainProcessAwakenRequestToQueue can
            // queue this id again.
            mainProcessAwakenRequestQueueMap.remove(mainProcessAwakenRequest.getId());
        }
        return mainProcessAwakenRequest;
	}

	/**
	 * Checks only the queue; counts held in the counter map are not considered.
	 */
	@Override
	public boolean isQueueEmpty(){
		return this.mainProcessAwakenRequestQueue.isEmpty();
	}

	public MainProcessAwakenRequestDao getMainProcessAwakenRequestDao()
	{
		return mainProcessAwakenRequestDao;
	}

	public void setMainProcessAwakenRequestDao(MainProcessAwakenRequestDao mainProcessAwakenRequestDao)
	{
		this.mainProcessAwakenRequestDao = mainProcessAwakenRequestDao;
	}

	/**
	 * Returns null if no request with a non-positive subProcessTotal has been counted for the key;
	 * the key format is mainProcessId_mainNodeId.
	 */
	@Override
	public Integer getCurrentSubProcessTotalFromMap(String key){
		return this.mainProcessAwakenRequestMap.get(key);
	}

    /**
     * Queues without a database write and, unlike initCacheFromDB, without checking whether the id
     * is already queued.
     */
    @Override
    public void saveMainProcessAwakenRequestToQueue(MainProcessAwakenRequest mainProcessAwakenRequest){
        this.mainProcessAwakenRequestQueue.add(mainProcessAwakenRequest);
        this.mainProcessAwakenRequestQueueMap.put(mainProcessAwakenRequest.getId(), mainProcessAwakenRequest.getId());
    }

	/**
	 * Drops the whole count for the key instead of lowering it by one.
	 */
	@Override
	public void removeCurrentSubProcessTotalFromMap(String key){
		this.mainProcessAwakenRequestMap.remove(key);
	}
}
