/*
 * Generates 64-bit ids that pack, from high bits to low, a sign bit, milliseconds since twepoch, a
 * data-center id, a worker id and a per-millisecond sequence. afterPropertiesSet must run first:
 * it builds the IDBitsAllocator from the configured widths and derives any missing ids. getID goes
 * through the synchronized nextId, which reads the clock, tolerates small backward jumps and
 * updates the shared sequence and lastMilliSecond. parseID unpacks an id for display.
 */
package com.rentedex.ctp.util.uuidlong.worker;

import com.rentedex.ctp.util.uuidlong.IDBitsAllocator;
import com.rentedex.ctp.util.uuidlong.IDGenerateException;
import com.rentedex.ctp.util.uuidlong.UUIDLongGenerator;
import com.rentedex.ctp.util.uuidlong.support.ServerClockAdjustor;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class DefaultUUIDLongGenerator implements UUIDLongGenerator, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(DefaultUUIDLongGenerator.class);

    protected static final long ONE_HOURE_MILLIS = 3600_000L;

    protected static final long ONE_DAY_MILLIS = 24 * 3600_000L;

    /**
     * 时间戳所占位数 默认 48
     */
    protected int timeBits = 48;

    /**
     * 数据中心id所占位数 默认 2
     */
    protected int dataCenterBits = 2;

    /**
     * 工作机器id所占位数 默认 7
     */
    protected int workerBits = 7;

    /**
     * 序列号所占位数 默认 6
     */
    protected int sequenceBits = 6;

    /**
     *  起始时间戳
     */
    protected long twepoch = 1557705600000L;

    /**
     * 每部分占用的位数
     */
    protected IDBitsAllocator bitsAllocator;

    /**
     * 数据中心ID
     * 默认根据mac地址计算得到
     */
    protected long dataCenterId = -1;

    /**
     * 工作机器ID(默认 0~127)
     */
    protected long workerId = -1;

    /**
     * 毫秒内序列(0~63)
     */
    protected long sequence = 0L;

    /**
     * 上次生成ID的时间戳
     */
    protected long lastMilliSecond = -1L;

    /**
     * Builds the allocator, so the width setters only matter before this runs, and getID and
     * parseID need it to exist. An id of -1 means derive it. The data-center id is resolved first
     * because the worker id is hashed from it.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        bitsAllocator = new IDBitsAllocator(timeBits, dataCenterBits, workerBits, sequenceBits);

        if (dataCenterId == -1) {
            dataCenterId = getDefaultDataCenterId(bitsAllocator.getMaxDataCenterId());
        }
        if (workerId == -1) {
            workerId = getDefaultWorkerId(dataCenterId, bitsAllocator.getMaxWorkerId());
        }
        // Derived ids are already reduced modulo max + 1, so these checks mainly guard ids that
        // were set explicitly.
        if (dataCenterId > bitsAllocator.getMaxDataCenterId()) {
            throw new RuntimeException("DataCenter id " + dataCenterId + " 超出最大允许值" + bitsAllocator.getMaxDataCenterId());
        }
        if (workerId > bitsAllocator.getMaxWorkerId()) {
            throw new RuntimeException("Worker id " + workerId + " 超出最大允许值" + bitsAllocator.getMaxWorkerId());
        }
        log.info("完成UUIDLong生成器位数分配(1, {}, {}, {}, {}),数据中心Id:{} 机器Id:{}", timeBits, dataCenterBits, workerBits, sequenceBits,
                dataCenterId, workerId);
    }

    @Override
    public long getID() {
        // Every failure from nextId, including an IDGenerateException it throws itself, is logged
        // and wrapped in a new IDGenerateException.
        try {
            return nextId();
        } catch (Exception e) {
            log.error("uuidlong ID生成异常：", e);
            throw new IDGenerateException(e);
        }
    }

    @Override
    public String parseID(long id) {
        // Each field is moved to the top of the word and then unsigned-shifted to the bottom,
        // which drops the bits on both sides. With the default widths, sequence is id << 58 >>> 58
        // and the time offset is id >>> 15; the second assumes a zero sign bit. An id must be
        // parsed with the same widths it was built with.
        long totalBits = 64L;
        long signBits = bitsAllocator.getSignBits();
        long timestampBits = bitsAllocator.getTimestampBits();
        long dataCenterIdBits = bitsAllocator.getDataCenterIdBits();
        long workerIdBits = bitsAllocator.getWorkerIdBits();
        long sequenceBits = bitsAllocator.getSequenceBits();

        // 解析序号
        long sequence = (id << (totalBits - sequenceBits)) >>> (totalBits - sequenceBits);
        // 解析数据中心ID
        long dataCenterId = (id << (timestampBits + signBits)) >>> (totalBits - dataCenterIdBits);
        // 解析机器ID
        long workerId = (id << (timestampBits + dataCenterIdBits + signBits)) >>> (totalBits - workerIdBits);
        // 解析时间戳
        long deltaMilliSeconds = id >>> (dataCenterIdBits + workerIdBits + sequenceBits);

        // Adds twepoch back to the decoded offset and formats the result in the JVM default time
        // zone.
        Date datetime = new Date(twepoch + deltaMilliSeconds);
        String datetimeStr = DateFormatUtils.format(datetime, "yyyy-MM-dd HH:mm:ss");
        return String.format("{\"ID\":\"%d\",\"timestamp\":\"%s\",\"dataCenterId\":\"%d\",\"workerId\":\"%d\",\"sequence\":\"%d\"}",
                id, datetimeStr, dataCenterId, workerId, sequence);
    }

    /**
     * 获取下一个ID
     *
     * @return UUIDLong
     */
    protected synchronized long nextId() {
        long currentMilliSecond = getCurrentMilliSecond();
        if (currentMilliSecond < lastMilliSecond) {
            long offset = lastMilliSecond - currentMilliSecond;
            // Jumps of more than 10 ms fail at once. A 4 ms jump waits 8 ms (offset << 1) and
            // rereads the clock; wait releases this method's monitor meanwhile, so other callers
            // can enter.
            if (offset > 10) {
                throw new IDGenerateException("时钟发生回退,拒绝回退 %d 毫秒", offset);
            }

            try {
                // 时钟小幅后退时等待两倍偏移时间，仍然后退则报错。
                wait(offset << 1);
                currentMilliSecond = getCurrentMilliSecond();
                if (currentMilliSecond < lastMilliSecond) {
                    throw new IDGenerateException("时钟发生回退,拒绝回退 %d 毫秒", offset);
                }
            } catch (Exception e) {
                throw new IDGenerateException(e);
            }
        }

        // Within one millisecond the sequence is masked to its width. With a maximum of 63, 63
        // becomes 64 & 63 = 0, which means the millisecond is full, so the code spins to the next
        // one and issues sequence 0 there. A new millisecond starts at a random 1 or 2, because
        // nextLong excludes its upper bound 3.
        if (currentMilliSecond == lastMilliSecond) {
            // 同一毫秒内序列递增，用完则等待下一毫秒
            sequence = (sequence + 1) & bitsAllocator.getMaxSequence();
            if (sequence == 0) {
                currentMilliSecond = getNextMilliSecond(lastMilliSecond);
            }
        } else {
            // 否则 sequence 默认使用 1/2
            sequence = ThreadLocalRandom.current().nextLong(1, 3);
        }

        // Records the millisecond actually used, including one reached by spinning.
        lastMilliSecond = currentMilliSecond;

        return bitsAllocator.allocate(currentMilliSecond - twepoch, dataCenterId, workerId, sequence);
    }

    /**
     * 获取下一毫秒
     *
     * @param lastTimestamp 上次时间戳
     * @return long
     */
    private long getNextMilliSecond(long lastTimestamp) {
        // Busy-spins without sleeping until the clock passes lastTimestamp.
        long timestamp = getCurrentMilliSecond();
        while (timestamp <= lastTimestamp) {
            timestamp = getCurrentMilliSecond();
        }
        return timestamp;
    }

    /**
     * 返回以毫秒为单位的当前时间
     *
     * @return current time(millisecond)
     */
    private long getCurrentMilliSecond() {
        long currentMilliSecond = ServerClockAdjustor.now();
        // Fails once the offset from twepoch no longer fits the timestamp bits; from then on every
        // call fails.
        if (currentMilliSecond - twepoch > bitsAllocator.getMaxDeltaMilliSeconds()) {
            throw new IDGenerateException("时间戳位数已经用完,无法生成新的ID. 当前时间戳: " + currentMilliSecond);
        }
        return currentMilliSecond;
    }

    /**
     * 计算每秒能够生成的IDs
     */
    protected long calculateOneSecondTotalIds() {
        // With a maximum sequence of 63 this gives 1024 * 64 = 65536.
        return 1024 * (bitsAllocator.getMaxSequence() + 1L);
    }

    /**
     * Packs the given time plus ONE_DAY_MILLIS with this instance's ids and the largest sequence.
     * getOneHourMinId below packs the time itself with sequence 0, so together they bound the ids
     * this instance packs between the two times.
     */
    public long getOneHourMaxId(long currentMillisecond) {
        // 往后推移一天的ID最大值
        currentMillisecond += ONE_DAY_MILLIS;
        return bitsAllocator.allocate(currentMillisecond - twepoch, dataCenterId, workerId, bitsAllocator.getMaxSequence());
    }

    public long getOneHourMinId(long currentMillisecond) {
        // 当前时间的ID最小值
        return bitsAllocator.allocate(currentMillisecond - twepoch, dataCenterId, workerId, 0);
    }

    /**
     * The bit widths are read only in afterPropertiesSet, so setting them later leaves the
     * allocator unchanged.
     */
    public void setTimeBits(int timeBits) {
        this.timeBits = timeBits;
    }

    public void setDataCenterBits(int dataCenterBits) {
        this.dataCenterBits = dataCenterBits;
    }

    public void setWorkerBits(int workerBits) {
        this.workerBits = workerBits;
    }

    public void setSequenceBits(int sequenceBits) {
        this.sequenceBits = sequenceBits;
    }

    public void setTwepoch(long twepoch) {
        this.twepoch = twepoch;
    }

    protected static long getDefaultDataCenterId(long maxDataCenterId) {
        Long id = 0L;
        byte[] mac = ServerClockAdjustor.getMac();
        if (null != mac) {
            // Joins the last two MAC bytes, drops 6 low bits and reduces modulo max + 1. For
            // example, bytes 0x01 and 0xC0 give 448, 448 >> 6 = 7, and with a maximum of 3, 7 % 4
            // = 3. The masks undo sign extension from the casts, and no MAC gives 0.
            id = ((0x000000FF & (long) mac[mac.length - 1])
                    | (0x0000FF00 & (((long) mac[mac.length - 2]) << 8))) >> 6;
            id = id % (maxDataCenterId + 1);
        }
        return id;
    }

    protected static long getDefaultWorkerId(long datacenterId, long maxWorkerId) {
        StringBuilder mpid = new StringBuilder();
        mpid.append(datacenterId);
        String name = ManagementFactory.getRuntimeMXBean().getName();
        // Appends the runtime name up to its first '@' to the data-center id before hashing.
        // Masking with 0xffff keeps the hash non-negative for the modulo.
        if (StringUtils.isNotEmpty(name)) {
            /*
             * GET jvmPid
             */
            mpid.append(name.split("@")[0]);
        }
        /*
         * 数据中心ID + PID 的 hashcode 获取16个低位
         */
        return (mpid.toString().hashCode() & 0xffff) % (maxWorkerId + 1);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(ServerClockAdjustor.bytesToHexString(ServerClockAdjustor.getMac()));
    }

}
