/*
 * Keeps the most recent URL accesses per user id in memory, inside one lazily created shared
 * instance. Recording and lookup both synchronize on that instance.
 */
package com.rentedex.ctp.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class UrlAccessUtil {
    

    private Map<Long, Queue<UrlInfo>> urlMap = new HashMap<Long, Queue<UrlInfo>>();
    private Queue<UrlInfo> urlQueue = new LinkedList<UrlInfo>();
    
    private static UrlAccessUtil instance;
    public static synchronized UrlAccessUtil getInstance(){
    	if(instance == null){
    		instance = new UrlAccessUtil();
    	}
    	return instance;
    }
    
    public synchronized void recordURL(Long userId, String url, Date accessTime){
        
        UrlInfo urlInfo = new UrlInfo(userId, url, accessTime);
        Queue<UrlInfo> urlQueue = urlMap.get(userId);
        if(urlQueue == null){
            urlQueue = new LinkedList<UrlInfo>();
        }
        
        // Each user's queue holds at most 100 entries: the 101st record drops the oldest with poll
        // before adding the new one.
        if(urlQueue.size() >= 100){
            urlQueue.poll();
            urlQueue.offer(urlInfo);
        }else{
            urlQueue.offer(urlInfo);
        }
        
        // Needed on a first access, when the queue was just created and is not yet in the map.
        urlMap.put(userId, urlQueue);
    }
    
    public synchronized Queue<UrlInfo> getUrlInfoByUserId(Long userId){
        Queue<UrlInfo> urlQueue = urlMap.get(userId);
        // An unknown user gets a new empty list that is not stored; a known user gets the stored
        // queue itself.
        if(urlQueue == null){
            return new LinkedList<UrlInfo>();
        }else{
            return urlQueue;
        }
    }

}
