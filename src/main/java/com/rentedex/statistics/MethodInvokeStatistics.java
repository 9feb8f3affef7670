/*
 * Times method calls on each thread and builds per-method statistics that all threads share. A
 * caller runs startMethodInvoke and later finishMethodInvoke on the same thread with the same
 * method string. The start time waits in a thread-local map. The finish computes the elapsed
 * milliseconds and adds them to the shared MethodInvokeInfo for that string. The two getters copy
 * the shared entries into an array and sort it, largest first, by maximum time or by invocation
 * count.
 */
package com.rentedex.statistics;

import com.rentedex.ctp.common.CTPConcurrentHashMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MethodInvokeStatistics {

    /**
     * Shared by all threads and holding one MethodInvokeInfo per method string, created on the
     * first finish for that string; clear empties it but leaves every thread's pending starts in
     * place.
     */
    private final static Map<String,MethodInvokeInfo> methodInvokeMap = new CTPConcurrentHashMap<String,MethodInvokeInfo>();

    private final static Object synObj = new Object();

    /**
     * Pending start times for the current thread only, keyed by method string, so concurrent
     * threads timing the same method do not interfere.
     */
    private static final ThreadLocal<Map<String,Long>> methodRquestMap = new ThreadLocal<Map<String,Long>>();

    public static void startMethodInvoke(String method){
        Map<String,Long> requestMap = methodRquestMap.get();
        if(requestMap == null){
            requestMap = new HashMap<String,Long>();
            methodRquestMap.set(requestMap);
        }
        // A second start for the same method before its finish overwrites the earlier time, so
        // only the latest start is measured.
        requestMap.put(method, System.currentTimeMillis());
    }

    public static void finishMethodInvoke(String method){
        Map<String,Long> invokeMap = methodRquestMap.get();
        // A finish with no matching start on this thread, or after removeThreadLocal, records
        // nothing.
        if(invokeMap != null && invokeMap.get(method) != null){
            long startTime = invokeMap.get(method);
            // Removing the start makes a repeated finish for the same call a no-op.
            invokeMap.remove(method);
            long timeConsume = System.currentTimeMillis() - startTime;
            MethodInvokeInfo invokeInfo = methodInvokeMap.get(method);
            if(invokeInfo == null){
                // The lock and second lookup stop two threads that finish the same new method at
                // once from each creating an info and one overwriting the other's counts.
                synchronized (synObj) {
                    invokeInfo = methodInvokeMap.get(method);
                    if(invokeInfo == null){
                        invokeInfo = new MethodInvokeInfo(method);
                        methodInvokeMap.put(method, invokeInfo);
                    }
                }
            }
            invokeInfo.addOneInvoke(startTime, timeConsume);
        }
    }

    public static MethodInvokeInfo[] getSortedInvokes(){
        MethodInvokeInfo[] invodeInfos = new MethodInvokeInfo[methodInvokeMap.size()];
        int i = 0;
        for(Map.Entry<String,MethodInvokeInfo> entry : methodInvokeMap.entrySet()){
            // Stops filling once the array is full, in case entries were added after the size was
            // read.
            if(i==invodeInfos.length){
                break;
            }
            invodeInfos[i++] = entry.getValue();
        }
        Arrays.sort(invodeInfos, new Comparator<MethodInvokeInfo>() {
            public int compare(MethodInvokeInfo o1, MethodInvokeInfo o2) {
                // Descending order: maximum times 5, 20 and 10 come back as 20, 10, 5.
                return o1.getMaxTime() > o2.getMaxTime() ? -1 : (o1.getMaxTime() < o2.getMaxTime() ? 1 : 0);
            }
        });
        return invodeInfos;
    }

    public static MethodInvokeInfo[] getSortedInvokeNums(){
        MethodInvokeInfo[] invodeInfos = new MethodInvokeInfo[methodInvokeMap.size()];
        int i = 0;
        for(Map.Entry<String,MethodInvokeInfo> entry : methodInvokeMap.entrySet()){
            if(i==invodeInfos.length){
                break;
            }
            invodeInfos[i++] = entry.getValue();
        }
        Arrays.sort(invodeInfos, new Comparator<MethodInvokeInfo>() {
            public int compare(MethodInvokeInfo o1, MethodInvokeInfo o2) {
                // Same copy-then-sort as above, ordered by invocation count, highest first.
                return o1.getInvokeNum() > o2.getInvokeNum() ? -1 : (o1.getInvokeNum() < o2.getInvokeNum() ? 1 : 0);
            }
        });
        return invodeInfos;
    }

    public static void clear(){
        methodInvokeMap.clear();
    }

    public static void removeThreadLocal (){
        // Discards every pending start of the calling thread, including its map.
        methodRquestMap.remove();
    }

}
