/*
 * Generates 64-bit IDs from a sign bit, a millisecond offset from twepoch, a data-center id, a
 * worker id and a per-millisecond sequence, with field widths set through the setters.
 * afterPropertiesSet must run after the setters and before any other call, because it builds the
 * IDBitsAllocator that nextId, parseID and the min/max helpers all read. It also fills unset ids
 * from the machine's MAC and the process name. getID goes through the synchronized nextId, which
 * keeps sequence and lastMilliSecond consistent across threads and waits out small clock
 * rollbacks. parseID splits an ID back into its fields as a JSON-like string.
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

    protected static final long ONE_HOURE_MILLIS = 60 * 60 * 1000L;

    protected static final long ONE_DAY_MILLIS = ONE_HOURE_MILLIS * 24;

    /**
     * 时间位数
     */
    protected int timeBits = 48;
    /**
     * 数据中心位数
     */
    protected int dataCenterBits = 2;

    /**
     * 工作节点位数
     */
    protected int workerBits = 7;

    /**
     * 序列位数
     */
    protected int sequenceBits = 6;

    /**
     * 全局一致的开始时间 2019-05-13
     */
    protected long twepoch = 1557705600000L;

    /**
     * Stays null until afterPropertiesSet, so every ID, parse and bound method depends on that
     * call having run first.
     */
    protected IDBitsAllocator bitsAllocator;


    /**
     * 数据标识节点ID
     */
    protected long dataCenterId = -1L;
    /**
     * 工作节点ID
     */
    protected long workerId = -1L;

    /**
     * 毫秒内序列号(0~63)
     */
    protected long sequence = 0;



    /**
     * 上次生成ID的毫秒
     */
    protected long lastMilliSecond = -1L;


    /**
     * Ids are derived before the range checks, so derived values are checked too; only the upper
     * bound is enforced.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        bitsAllocator = new IDBitsAllocator(timeBits, dataCenterBits, workerBits, sequenceBits);

        // -1 is the unset marker, so an id given explicitly is kept as it is and only a missing
        // one is derived.
        if (dataCenterId == -1L) {
            dataCenterId = getDefaultDataCenterId(bitsAllocator.getMaxDataCenterId());
        }

        if (workerId == -1L) {
            // The default worker id is computed from the data-center id, so it has to follow the
            // data-center step above.
            workerId = getDefaultWorkerId(dataCenterId, bitsAllocator.getMaxWorkerId());
        }

        if (dataCenterId > bitsAllocator.getMaxDataCenterId()) {
            throw new RuntimeException("DataCenter id " + dataCenterId + " 超出最大允许值"
                    + bitsAllocator.getMaxDataCenterId());
        }

        if (workerId > bitsAllocator.getMaxWorkerId()) {
            throw new RuntimeException("Worker id " + workerId + " 超出最大允许值"
                    + bitsAllocator.getMaxWorkerId());
        }

        log.info("完成UUIDLong生成器位数分配(1, {}, {}, {}, {}),数据中心Id:{} 机器Id:{}",
                timeBits, dataCenterBits, workerBits, sequenceBits, dataCenterId, workerId);
    }


    @Override
    public long getID() {
        // Any failure in nextId, including an IDGenerateException it throws itself, is logged and
        // rethrown wrapped in a new IDGenerateException.
        try {
            return nextId();
        } catch (Exception e) {
            log.error("uuidlong ID生成异常：", e);
            throw new IDGenerateException(e);
        }
    }

    @Override
    public String parseID(long id) {
        long totalBits = 64L;
        long signBits = bitsAllocator.getSignBits();
        long timestampBits = bitsAllocator.getTimestampBits();
        long dataCenterIdBits = bitsAllocator.getDataCenterIdBits();
        long workerIdBits = bitsAllocator.getWorkerIdBits();
        long sequenceBits = bitsAllocator.getSequenceBits();

        // 根据ID计算各组成部分的值
        long sequence = (id << (totalBits - sequenceBits)) >>> (totalBits - sequenceBits);
        // Each field is cut out by shifting its left neighbours off the top and then shifting
        // unsigned right so only its own bits remain; with widths 1, 48, 2, 7, 6 the sequence is
        // id << 58 >>> 58 and the data-center id is id << 49 >>> 62.
        long dataCenterId = (id << (timestampBits + signBits)) >>> (totalBits - dataCenterIdBits);
        // With the same widths the worker id is id << 51 >>> 57, the 7 bits just above the
        // sequence.
        long workerId = (id << (timestampBits + dataCenterIdBits + signBits)) >>> (totalBits - workerIdBits);
        // The time offset is everything above the low data-center, worker and sequence bits, 15
        // bits with the default widths.
        long deltaMilliSeconds = id >>> (dataCenterIdBits + workerIdBits + sequenceBits);

        // twepoch is added back to get wall-clock time, which DateFormatUtils formats in the JVM
        // default time zone.
        Date datetime = new Date(twepoch + deltaMilliSeconds);
        String datetimeStr = DateFormatUtils.format(datetime, "yyyy-MM-dd HH:mm:ss");


        // 格式化输出
        return String.format(
                "{\"ID\":\"%d\",\"timestamp\":\"%s\",\"dataCenterId\":\"%d\",\"workerId\":\"%d\",\"sequence\":\"%d\"}",
                id, datetimeStr, dataCenterId, workerId, sequence);
    }

    /**
     * 生成下一个ID.
     *
     * @return 新的ID
     */
    protected synchronized long nextId() {
        long currentMilliSecond = getCurrentMilliSecond();

        // 时钟回退
        if (currentMilliSecond < lastMilliSecond) {
            // Rollbacks of up to 10 ms are waited out for twice the gap; for example, 4 ms back
            // waits 8 ms. Larger gaps fail at once.
            long offset = lastMilliSecond - currentMilliSecond;
            if (offset > 10) {
                throw new IDGenerateException("时钟发生回退,拒绝回退 %d 毫秒", offset);
            }

            // wait releases this object's lock, so other threads can enter nextId during the
            // pause; a clock still behind lastMilliSecond afterwards fails the call.
            try {
                //时间偏差不超过10ms，则等待两倍时间
                wait(offset << 1);
                currentMilliSecond = getCurrentMilliSecond();
                if (currentMilliSecond < lastMilliSecond) {
                    throw new IDGenerateException("时钟发生回退,拒绝回退 %d 毫秒", offset);
                }
            } catch (Exception e) {
                throw new IDGenerateException(e);
            }
        }

        // Within one millisecond the sequence counts up under the getMaxSequence mask; when it
        // masks back to 0 this millisecond is used up, and the ID moves to the next millisecond
        // with sequence 0.
        if (currentMilliSecond == lastMilliSecond) {
            sequence = (sequence + 1) & bitsAllocator.getMaxSequence();
            if (sequence == 0) {
                currentMilliSecond = getNextMilliSecond(lastMilliSecond);
            }
        } else {
            // A new millisecond starts the sequence at 1 or 2, because nextLong's upper bound is
            // exclusive.
            sequence = ThreadLocalRandom.current().nextLong(1, 3);
        }

        // Saved so the next call can tell a repeated millisecond from a rollback.
        lastMilliSecond = currentMilliSecond;

        return bitsAllocator.allocate(currentMilliSecond - twepoch, dataCenterId, workerId, sequence);
    }


    /**
     * Spins without sleeping until the clock passes lastTimestamp, and can still throw from
     * getCurrentMilliSecond.
     */
    private long getNextMilliSecond(long lastTimestamp) {
        long timestamp = getCurrentMilliSecond();
        while (timestamp <= lastTimestamp) {
            timestamp = getCurrentMilliSecond();
        }
        return timestamp;
    }

    private long getCurrentMilliSecond() {

        long currentMilliSecond = ServerClockAdjustor.now();
        // An offset past getMaxDeltaMilliSeconds no longer fits the time field, so generation
        // stops instead of wrapping.
        if (currentMilliSecond - twepoch > bitsAllocator.getMaxDeltaMilliSeconds()) {
            throw new IDGenerateException("时间戳位数已经用完,无法生成新的ID. 当前时间戳: " + currentMilliSecond);
        }

        return currentMilliSecond;
    }

    protected long calculateOneSecondTotalIds() {
        // 1024 times the number of sequence values per millisecond; if getMaxSequence returns 63
        // the result is 1024 * 64 = 65536.
        return 1024L * (bitsAllocator.getMaxSequence() + 1);
    }

    /**
     * 获取最大的Id
     * 基于当前ID偏移一天策略,动态运算某一天的最大Id. (很难精确计算单位时间内的最大ID)
     * 调用方转换为In查询,无需减少一天.
     *
     * @param currentMillisecond 当前毫秒
     * @return 最大ID
     */
    public long getOneHourMaxId(long currentMillisecond) {
        // The bound is pushed one day past the given time and uses the highest sequence with this
        // generator's data-center and worker ids.
        currentMillisecond += ONE_DAY_MILLIS;
        return bitsAllocator.allocate(currentMillisecond - twepoch, dataCenterId, workerId, bitsAllocator.getMaxSequence());

    }

    /**
     * 获取最小的Id
     *
     * @param currentMillisecond 当前毫秒
     * @return 最小ID
     */
    public long getOneHourMinId(long currentMillisecond) {
        // The lower bound uses the given millisecond itself, sequence 0 and the same node ids.
        return bitsAllocator.allocate(currentMillisecond - twepoch, dataCenterId, workerId, 0);
    }

    /**
     * These setters only take effect if called before afterPropertiesSet, since the allocator and
     * id ranges are fixed there.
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

    // 根据MAC地址最后两个字节计算数据中心ID
    protected static long getDefaultDataCenterId(long maxDataCenterId) {
        Long id = 0L;
        byte[] mac = ServerClockAdjustor.getMac();
        // With no MAC available the id stays 0.
        if (null != mac) {
            // The last byte is masked to 0..255 so a negative byte does not sign-extend, and the
            // byte before it fills bits 8 to 15. The 16-bit value then drops its low 6 bits, and
            // the modulo folds it into 0..maxDataCenterId.
            id = ((0x000000FF & (long) mac[mac.length - 1]) | (0x0000FF00 & (((long) mac[mac.length - 2]) << 8))) >> 6;
            id = id % (maxDataCenterId + 1);
        }
        return id;
    }

    // 根据数据中心ID和进程号计算工作节点ID
    protected static long getDefaultWorkerId(long datacenterId, long maxWorkerId) {
        StringBuilder mpid = new StringBuilder();
        mpid.append(datacenterId);
        String name = ManagementFactory.getRuntimeMXBean().getName();
        if (StringUtils.isNotEmpty(name)) {
            // Only the part before the first "@" is appended; an empty name leaves just the
            // data-center id in the string.
            mpid.append(name.split("@")[0]);
        }

        // Masking the hash to 16 bits makes it non-negative before the modulo, so the result lies
        // in 0..maxWorkerId.
        return (mpid.toString().hashCode() & 0xffff) % (maxWorkerId + 1);
    }

    public static void main(String[] args) throws Exception {
        // Prints the MAC bytes in hex, the same bytes getDefaultDataCenterId reads.
        System.out.println(ServerClockAdjustor.bytesToHexString(ServerClockAdjustor.getMac()));
    }
}
