/*
 * Collects per-call statistics for cache operations, keyed by "logType,method", in static maps and
 * a bounded list of detail lines. Callers time an operation with a StopWatch and pass it to
 * logConsumeTime. That method records only while statisticsStatus is true and the clock is before
 * stopTime, measures the result's size from toString byte counts, and passes microseconds to
 * addStatistics. Updates, resets and detail snapshots synchronize on the class.
 */
package com.rentedex.ctp.component.cache;

import com.google.common.util.concurrent.AtomicDouble;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

public class StatisticTool {
    private static final Logger                                    logger        = Logger.getLogger(StatisticTool.class);
    /**
     * Master switch checked by logConsumeTime. It is set at class load and is true only when the
     * statistic.alwaysstart property is exactly "true" (default "false"). startStatistics does not
     * change it.
     */
    public static boolean                                          statisticsStatus;

    /**
     * Keeps the newest 100000 detail lines of the form "logType,method,size,millis"; older lines
     * are dropped from the front.
     */
    private static FixSizeLinkedList<String>                       callDetail    = new FixSizeLinkedList(100000);
    /**
     * Per-key maps: time of the latest call, call count, total milliseconds (total divided by
     * count gives the mean), total bytes, and largest single size.
     */
    private static LinkedHashMap<String, AtomicDouble>             callOneTime   = new LinkedHashMap<String, AtomicDouble>();
    private static LinkedHashMap<String, AtomicDouble>             callFrequents = new LinkedHashMap<String, AtomicDouble>();
    private static LinkedHashMap<String, AtomicDouble>             callConsumeTime      = new LinkedHashMap<String, AtomicDouble>();
    private static LinkedHashMap<String, AtomicDouble>             callDataSize  = new LinkedHashMap<String, AtomicDouble>();
    private static LinkedHashMap<String, Integer>                  callMaxData    = new LinkedHashMap<String, Integer>();

    /**
     * Recording stops once the clock passes this value; 3*24*3600*1000L is 259,200,000 ms, three
     * days after class load.
     */
    private static long                                            stopTime      = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;

    static {
        statisticsStatus = ("true".equals(SystemProperties.getInstance().getProperty("statistic.alwaysstart", "false")));
    }

    public static void logConsumeTime(StopWatch watch, String logType, String method) {
        // Passing 0 still records a size, because caculateLength turns it into the text "0", which
        // is 1 byte.
        logConsumeTime(watch, logType, method, 0);
    }

    public static void logConsumeTime(StopWatch watch, String logType, String method, Object obj) {
        try {
            // Both gates must hold. If either fails, the watch is left running and nothing is
            // stored.
            if (statisticsStatus) {
                if (stopTime > System.currentTimeMillis()) {
                    int size = 0;
                    if (obj != null) {
                        // A Map is measured by its values, not its keys. A value that is itself a
                        // Map or Set is opened one more level, and anything deeper counts through
                        // its toString. Example: {a="xy", b={c="123"}} gives 2 + 3 = 5.
                        if (obj instanceof Map) {
                            if (MapUtils.isNotEmpty((Map) obj)) {
                                for (Object key : ((Map) obj).values()) {
                                    if (key instanceof Map) {//嵌套的数据按一层展开计算大小
                                        if (MapUtils.isNotEmpty((Map) key)) {
                                            for (Object key1 : ((Map) key).values()) {
                                                size += caculateLength(key1);
                                            }
                                        }
                                    } else if (key instanceof Set) {//嵌套的数据按一层展开计算大小
                                        if (CollectionUtils.isNotEmpty((Set) key)) {
                                            for (Object key1 : (Set) key) {
                                                if (key != null) {
                                                    size += caculateLength(key1);
                                                }
                                            }
                                        }
                                    } else {
                                        size += caculateLength(key);
                                    }
                                }
                            }
                        } else if (obj instanceof Set) {
                            if (CollectionUtils.isNotEmpty((Set) obj)) {
                                for (Object key : (Set) obj) {
                                    if (key instanceof Map) {//嵌套的数据按一层展开计算大小
                                        if (MapUtils.isNotEmpty((Map) key)) {
                                            for (Object key1 : ((Map) key).values()) {
                                                size += caculateLength(key1);
                                            }
                                        }
                                    } else if (key instanceof Set) {//嵌套的数据按一层展开计算大小
                                        if (CollectionUtils.isNotEmpty((Set) key)) {
                                            for (Object key1 : (Set) key) {
                                                if (key != null) {
                                                    size += caculateLength(key1);
                                                }
                                            }
                                        }
                                    } else {
                                        size += caculateLength(key);
                                    }
                                }
                            }
                        } else {
                            size = caculateLength(obj);
                        }
                    }
                    // StopWatch.stop throws IllegalStateException if the watch is not running; the
                    // catch below logs it and nothing is recorded.
                    watch.stop();
                    // Converts nanoseconds to microseconds; addStatistics divides by 1000 again,
                    // so stored times are whole milliseconds.
                    long microTime = watch.getNanoTime() / 1000;
                    addStatistics(logType, method, microTime, size);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so statistics never break the call being timed.
            logger.error("error:", e);
        }
    }

    /**
     * Counts the bytes of toString in the platform default charset. Null, or text that
     * Strings.isNotBlank rejects, counts as 0. Example: "abc" gives 3.
     */
    private static int caculateLength(Object obj) {
        //按toString后的字节数计算数据大小
        return (obj != null && Strings.isNotBlank(obj.toString()) && obj.toString().getBytes() != null) ? obj.toString().getBytes().length : 0;
    }


    //logType 缓存类型   method操作方法   consumeTime消耗时间   size数据长度
    public static synchronized void addStatistics(String logType, String method, Long consumeTime, int size) {
        try {
            // Long division: 2500 microseconds become 2 ms, and anything under 1000 becomes 0.
            consumeTime = consumeTime / 1000;
            String detailValue = logType + "," + method + "," + size + "," + consumeTime;
            String key = logType + "," + method;

            callDetail.add(detailValue);

            Integer callMaxDataValue = callMaxData.get(key);
            if(callMaxDataValue == null){
                callMaxDataValue = 0;
            }
            // Example: two calls with sizes 10 and 30 and times 2 and 4 ms leave max 30, count 2,
            // last time 4, total time 6 and total size 40.
            callMaxData.put(key, Math.max(size, callMaxDataValue));
            addAndIncr(callFrequents, key, 1d);
            callOneTime.put(key, new AtomicDouble(consumeTime));
            addAndIncr(callConsumeTime, key, consumeTime.doubleValue());
            addAndIncr(callDataSize, key, (double) size);
        } catch (Exception e) {
            logger.error("error:", e);
        }
    }

    /**
     * Creates a zero entry on first use and then adds to it. It is private and called only from
     * the synchronized addStatistics, so the get-then-put runs under the class lock.
     */
    private static void addAndIncr(Map<String, AtomicDouble> dataMap, String  value, Double incrNum) {

        AtomicDouble score = dataMap.get(value);
        if (score == null) {
            score = new AtomicDouble(0d);
            dataMap.put(value, score);
        }

        score.addAndGet(incrNum);
    }


    public static void stopStatistics() {
        // Zero fails the time gate in logConsumeTime, so recording stops while the collected data
        // is kept.
        stopTime = 0L;
    }

    public static void startStatistics() {
        // Opens a new three-day window and discards old data; statisticsStatus must still be true
        // for anything to be recorded.
        stopTime = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        clearStatistics();
    }

    public static synchronized void clearStatistics() {
        callDetail.clear();
        callMaxData.clear();
        callFrequents.clear();
        callConsumeTime.clear();
        callDataSize.clear();
        callOneTime.clear();
    }


    /**
     * Returns a copy of the list with the newest line first.
     */
    public static synchronized List<String>               getStatisticsDetail() {
        // Copying under the class lock keeps the snapshot from changing while addStatistics
        // appends.
        List<String> detail = new ArrayList<String>(callDetail);
        Collections.reverse(detail);
        return detail;
    }

    /**
     * These getters return the live maps without taking a lock, so the contents keep changing
     * after the caller receives them.
     */
    public static LinkedHashMap<String, AtomicDouble> getStatisticsFrequent() {
        return callFrequents;
    }

    public static LinkedHashMap<String, AtomicDouble> getStatisticsConsumeTime() {
        return callConsumeTime;
    }

    public static LinkedHashMap<String, AtomicDouble> getStatisticsDataSize() {
        return callDataSize;
    }

    public static LinkedHashMap<String, Integer> getStatisticsMaxData() {
        return callMaxData;
    }
    
    public static LinkedHashMap<String, AtomicDouble> getStatisticsOneTime() {
        return callOneTime;
    }


    /**
     * Returns the entries ordered by value, largest first, and LinkedHashMap keeps that order.
     * Example: {a=1, b=3} gives b, then a.
     */
    public LinkedHashMap<String, AtomicDouble> convert2LinkedHashMap(Map map) {
        LinkedHashMap<String, AtomicDouble> result = new LinkedHashMap<String, AtomicDouble>();
        List<Map.Entry<String, AtomicDouble>> list = new ArrayList<Map.Entry<String, AtomicDouble>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, AtomicDouble>>() {
            
            @Override
            public int compare(Map.Entry<String, AtomicDouble> o1, Map.Entry<String, AtomicDouble> o2) {
                
                return Double.compare(o2.getValue().doubleValue(), o1.getValue().doubleValue());
            }
        });
        for (Map.Entry<String, AtomicDouble> mapping : list) {
            result.put(mapping.getKey(), mapping.getValue());
        }
        return result;
    }


    /**
     * LinkedList that drops its oldest element when add would exceed capacity. Only add(T) is
     * overridden to apply the bound.
     */
    public static class FixSizeLinkedList<T> extends LinkedList<T> {
        private static final long serialVersionUID = 3292612616231532364L;

        private int capacity;

        public FixSizeLinkedList(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public synchronized boolean add(T e) {
            if (this.size() + 1 > capacity) {
                super.removeFirst();
            }
            return super.add(e);
        }
    }

}
