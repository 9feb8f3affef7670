/*
 * Detects bursts of cache misses: calls are grouped into 3-second periods, and checkNullCount
 * returns true once more than 10 calls fall in one period.
 */
package com.rentedex.ctp.component.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PrvCheckObj {

    private long   fLastTime                 = 0;
    private int    fCount                    = 0;

    public static final int  I_LIMIT_MAX_TIME = 10;              // 最大次数

    public static final long L_LIMIT_TIME_RANGE = 3000;          //  时间间隙(3秒内没有命中值认为是无效查询)

    public Map<String, AtomicInteger> missKeyMap = new ConcurrentHashMap<String, AtomicInteger>();

    /**
     * 在 短时间频繁的检查次数中(迭代10次认为是频繁) ， 时间间隙(3秒内没有命中值认为是无效查询) ， 达到10次则返回true
     *
     * @param lastTime
     * @param curkey
     * @return
     */
    public boolean checkNullCount(Long lastTime, String curkey) {
        // With no lastTime given, the period number is the current millis divided by 3000, so
        // every call within the same 3 seconds shares it.
        lastTime = (lastTime == null) ? System.currentTimeMillis() / L_LIMIT_TIME_RANGE : lastTime;
        AtomicInteger totalNum = missKeyMap.get(curkey);   // 获取相同key的miss数
        if (totalNum == null) {    // 首次miss
            totalNum = new AtomicInteger(1);
            missKeyMap.put(curkey, totalNum);
        }

        // 检查的时间段是否已经变化
        if (fLastTime != lastTime) {
            // A new period restarts the count at 1 and drops all per-key counts.
            fCount = 1;
            fLastTime = lastTime;
            missKeyMap.clear();
            totalNum = new AtomicInteger(1);
            missKeyMap.put(curkey, totalNum);
            totalNum.incrementAndGet();
        } else {
            fCount += 1;
            totalNum.incrementAndGet();   // 相同key的miss数累加
        }

        // Example: in one period the first call sets fCount to 1, and the 11th call brings it to
        // 11 and returns true. fCount then restarts at 0. The result depends only on fCount, not
        // on missKeyMap.
        if (fCount > I_LIMIT_MAX_TIME) {
            fCount = 0;
            return true;
        }
        return false;
    }

}
