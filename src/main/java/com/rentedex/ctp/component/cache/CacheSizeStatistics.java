/*
 * Collects size samples for one named cache: a running total, the largest size seen and the sample
 * count, from which the average and an over-limit check are derived. isOutSize compares the
 * truncated average with standardSize, which starts at 0, so an average of 1 or more counts as out
 * of size until a standard is set.
 */
package com.rentedex.ctp.component.cache;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheSizeStatistics {

    private volatile AtomicInteger maxSize = new AtomicInteger(0);
    private volatile AtomicInteger allSize = new AtomicInteger(0);
    private volatile AtomicInteger num = new AtomicInteger(0);

    private String cacheName;
    private boolean isExist = false;
    private Integer standardSize = new Integer(0);


    public CacheSizeStatistics(String cacheName) {
        this.cacheName = cacheName;
    }

    public int getMaxSize() {
        return maxSize.intValue();
    }

    /**
     * synchronized makes each read-then-set of the counters one step among addRecord calls; for
     * example records of 4 then 10 leave allSize 14, maxSize 10 and num 2.
     */
    public synchronized void addRecord(int cacheSize) {
        allSize.compareAndSet(allSize.intValue(), allSize.intValue() + cacheSize);
        maxSize.compareAndSet(maxSize.intValue(), Math.max(maxSize.intValue(), cacheSize));
        num.incrementAndGet();
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    /**
     * 获取平均大小
     * 
     * @return 平均大小
     */
    public BigDecimal getAverageSize() {
        // Zero samples give 0 instead of dividing by zero; otherwise the total is divided by the
        // count to 4 decimals, rounding half up, e.g. 14 over 2 gives 7.0000 and 10 over 3 gives
        // 3.3333.
        if (num.intValue() == 0) {
            return new BigDecimal(0);
        }
        return BigDecimal.valueOf(allSize.doubleValue()).divide(
                BigDecimal.valueOf(num.intValue()), 4, BigDecimal.ROUND_HALF_UP);
    }

    public void setMaxSize(AtomicInteger maxSize) {
        this.maxSize = maxSize;
    }

    public AtomicInteger getAllSize() {
        return allSize;
    }

    public void setAllSize(AtomicInteger allSize) {
        this.allSize = allSize;
    }

    public Integer getStandardSize() {
        return standardSize;
    }

    public void setStandardSize(Integer standardSize) {
        this.standardSize = standardSize;
    }

    public AtomicInteger getNum() {
        return num;
    }

    public void setNum(AtomicInteger num) {
        this.num = num;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public boolean isExist() {
        return isExist;
    }

    public boolean isOutSize() {
        // intValue drops the fraction, so an average of 5.9 against a standard of 5 is not out of
        // size, since 5 > 5 is false.
        return getAverageSize().intValue() > this.standardSize.intValue();
    }

}
