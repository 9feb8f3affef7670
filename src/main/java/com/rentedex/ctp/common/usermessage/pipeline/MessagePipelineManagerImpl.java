/*
 * Finds every MessagePipeline bean in the Spring context at init and gives each available one its
 * own MessagePipelineThreadPool, keyed by the pipeline's name. It exposes the pipelines and their
 * names in ascending sortId order. The invokes methods only queue messages on the named pool; the
 * pool's threads do the delivery later. setApplicationContext and the two pool-size setters must
 * run before init, and destroy stops the threads of every pool.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 消息展现通道
 */
public class MessagePipelineManagerImpl implements MessagePipelineManager, ApplicationContextAware {
	private final static Log log = LogFactory.getLog(MessagePipelineManagerImpl.class);

	/**
	 * The only route from a pipeline name to its queue; pipelines that report themselves
	 * unavailable get no entry.
	 */
	private Map<String, MessagePipelineThreadPool> messagePipelineThreadPools = new HashMap<String, MessagePipelineThreadPool>(
			3);
	
	/**
	 * Parallel to messagePipelineNames; both are filled by init in ascending sortId order.
	 */
	private List<MessagePipeline> messagePipelines = new ArrayList<MessagePipeline>();

	private List<String> messagePipelineNames = new ArrayList<String>();
	private ApplicationContext applicationContext;

	/**
	 * Queue length above which a pool may start an extra worker thread; handed to each pool at
	 * init.
	 */
	private int poolMaxSize;
	
    /**
     * Upper limit on worker threads per pool, also handed to each pool at init.
     */
    private int poolThreadMaxSize;

	/**
	 * 返回所有可用的消息展现通道
	 * 
	 * @return
	 */
	public List<MessagePipeline> getAllMessagePipeline(){
		return messagePipelines;
	}
	
	/**
	 * 返回所有可用的消息展现通道名称
	 * 
	 * @return
	 */
	public List<String> getAllMessagePipelineName() {
		return messagePipelineNames;
	}

	/**
	 * Each pool starts its first worker in its constructor, so queuing can begin as soon as the
	 * pool is in the map. Example: PC (sortId 0) and push-to-mobile (sortId 3) both available give
	 * names ["pc", "Push to Mobile"].
	 */
	public void init() {
	    List<SortMessagePipeline> sort = new ArrayList<SortMessagePipeline>();
	    
		Map<String, MessagePipeline> messagePipelineMaps = this.applicationContext.getBeansOfType(MessagePipeline.class);
        Iterator<MessagePipeline> iter = messagePipelineMaps.values().iterator();
        while (iter.hasNext()) {
            MessagePipeline messagePipeline = iter.next();
            if(messagePipeline.isAvailability()){
                MessagePipelineThreadPool t = new MessagePipelineThreadPool(messagePipeline, poolMaxSize, poolThreadMaxSize);
                messagePipelineThreadPools.put(messagePipeline.getName(), t);
                sort.add(new SortMessagePipeline(messagePipeline));
                t.start();
            }
        }
        
        // Orders by getSortId through SortMessagePipeline.compareTo.
        Collections.sort(sort);
        for(SortMessagePipeline pipeline : sort){
            this.messagePipelines.add(pipeline.getMessagePipeline());
            this.messagePipelineNames.add(pipeline.getMessagePipeline().getName());
        }
		
        log.info("加载消息展现通道：" + messagePipelineNames);
	}
	
	/**
	 * Stops the worker threads of every pool; the pools stay in the map.
	 */
	public void destroy() {
        for (MessagePipelineThreadPool p : messagePipelineThreadPools.values()) {
            p.stop();
        }
	}

	/**
	 * 执行指定展现通道的消息
	 * 
	 * @param pipelineName
	 * @param message
	 */
    public void invokes(String pipelineName, Message message) {
        // An unknown pipeline name makes get return null. The resulting NullPointerException is
        // caught and logged, and the message is dropped.
        try {
            messagePipelineThreadPools.get(pipelineName).add(message);
        }
        catch (Exception e) {
            log.error("", e);
        }
    }
    
    public void invokes(String pipelineName, List<Message> messages) {
        try {
            messagePipelineThreadPools.get(pipelineName).add(messages);
        }
        catch (Exception e) {
            log.error("", e);
        }
    }

	/**
	 * Each map key is the name of a pipeline. Null or empty lists are skipped, and failures are
	 * caught per entry, so one unknown name does not stop the other pipelines from receiving their
	 * lists.
	 */
	public void invokes(Map<String, List<Message>> messages) {
	    Set<Map.Entry<String, List<Message>>> enities =  messages.entrySet();
	    for (Map.Entry<String, List<Message>> entry : enities) {
	        List<Message> msgs = messages.get(entry.getKey());
	        if (msgs == null || msgs.isEmpty()) {
	            continue;
	        }
            try {
                messagePipelineThreadPools.get(entry.getKey()).add(msgs);
            }
            catch (Exception e) {
                log.error("", e);
            }
        }
	}

	/**
	 * Returns null for a name that was never registered or whose pipeline was unavailable at init.
	 */
	public MessagePipeline getMessagePipeline(String name) {
	    MessagePipelineThreadPool t = messagePipelineThreadPools.get(name);
	    if(t == null){
	        return null;
	    }
	    return t.getMessagePipeline();
	}
	
	public MessagePipelineThreadPool getMessagePipelineThreadPool(String name) {
	    return messagePipelineThreadPools.get(name);
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

    public void setPoolMaxSize(int poolMaxSize) {
        this.poolMaxSize = poolMaxSize;
    }
    
    public void setPoolThreadMaxSize(int poolThreadMaxSize) {
        this.poolThreadMaxSize = poolThreadMaxSize;
    }

}
