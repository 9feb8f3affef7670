/*
 * Base for consumers. Subclasses implement subscribe, and initThreadPoolExecutor builds the pool
 * they submit message handling to.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.concurrent.ExecutorService;

public abstract class Consummer {

	protected ExecutorService threadPoolExecutor;

	public abstract void subscribe(MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException;

	public synchronized void initThreadPoolExecutor(int coreThreadNum, int maxThreadNum, int queueSize){
		// Because the method is synchronized and checks for null, only the first call configures
		// the "Consummer" pool; arguments from later calls are ignored.
		if (threadPoolExecutor == null) {
			ExecutorServiceFactory.setThreadNum("Consummer", coreThreadNum, maxThreadNum);
			ExecutorServiceFactory.setqueueSize("Consummer", queueSize);
			threadPoolExecutor = ExecutorServiceFactory.getFixedThreadPool("Consummer");
		}
	}
}
