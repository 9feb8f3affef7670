/*
 * Generates long IDs and skips any value that the collision buffer reports as already present.
 * During bean setup the parent setup runs first. A ring buffer sized to one second's worth of IDs
 * is then handed to a padding executor, which fills it from nextIdsForOneSecond, loads the
 * collision buffer through the configured loader and starts its task. getID draws values from
 * nextId and discards each one the collision buffer detects. destroy shuts the padding executor
 * down, so it relies on afterPropertiesSet having run.
 */
package com.rentedex.ctp.util.uuidlong.worker;

import com.rentedex.ctp.util.uuidlong.IDGenerateException;
import com.rentedex.ctp.util.uuidlong.buffer.CollisionBuffer;
import com.rentedex.ctp.util.uuidlong.buffer.CollisionBufferLoader;
import com.rentedex.ctp.util.uuidlong.buffer.RejectedPutRingBufferHandler;
import com.rentedex.ctp.util.uuidlong.buffer.RejectedTakeRingBufferHandler;
import com.rentedex.ctp.util.uuidlong.buffer.RingBuffer;
import com.rentedex.ctp.util.uuidlong.buffer.RingBufferPaddingExecutor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.Assert;

/**
 * 处理id生成过程中的碰撞问题
 */
public class ResolvedCollisionUUIDLongGenerator extends DefaultUUIDLongGenerator implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(ResolvedCollisionUUIDLongGenerator.class);

    /**
     * Passed unchanged to the RingBuffer constructor; there is no setter here, so every instance
     * uses 50.
     */
    private int paddingFactor = 50;
    /**
     * Starts at the RingBuffer default; initRingBuffer sets the executor's interval only while
     * this is non-null.
     */
    private Long scheduleInterval = RingBuffer.DEFAULT_SCHEDULE_INTERVAL;
    /**
     * Both handlers stay null unless their setters are called before initialization; a null
     * handler is simply not installed on the RingBuffer.
     */
    private RejectedPutRingBufferHandler rejectedPutBufferHandler;
    private RejectedTakeRingBufferHandler rejectedTakeBufferHandler;

    /**
     * Ring Buffer
     */
    private RingBuffer ringBuffer;
    /**
     * getID checks every candidate against this; if it is never set, that call fails and surfaces
     * as IDGenerateException.
     */
    private CollisionBuffer collisionBuffer;
    private RingBufferPaddingExecutor bufferPaddingExecutor;
    private CollisionBufferLoader collisionBufferLoader;

    @Override
    public void afterPropertiesSet() throws Exception {
        // The parent setup runs before the ring buffer is built, because the build immediately
        // pads it using inherited members such as bitsAllocator.
        super.afterPropertiesSet();

        // initialize RingBuffer & RingBufferPaddingExecutor
        this.initRingBuffer();
        log.info("成功初始化 RingBuffer.");
    }

    @Override
    public long getID() {
        try {
            Long id;
            // There is no retry cap: the loop ends only when nextId yields a value the collision
            // buffer does not detect.
            do {
                id = nextId();
            } while (collisionBuffer.detectId(id));
            return id;
        } catch (Exception e) {
            log.error("Generate unique id exception. ", e);
            throw new IDGenerateException(e);
        }
    }

    @Override
    public void destroy() throws Exception {
        bufferPaddingExecutor.shutdown();
    }

    /**
     * @param currentMilliSecond 当前时间戳
     * @return 一秒内可生成的所有ID.
     */
    protected List<Long> nextIdsForOneSecond(long currentMilliSecond) {
        // Same count as the ring buffer capacity in initRingBuffer, so one call yields exactly one
        // buffer's worth of IDs.
        int listSize = (int) calculateOneSecondTotalIds();

        List<Long> idList = new ArrayList<Long>(listSize);

        // 初始化一秒的第一个id，即(sequence = 0)
        long firstSeqUid = bitsAllocator.allocate((currentMilliSecond - twepoch), dataCenterId, workerId, 0L);
        for (int offset = 0; offset < listSize; offset++) {
            idList.add(firstSeqUid + offset);
        }

        return idList;
    }

    /**
     * 初始化ringBuffer.
     */
    private void initRingBuffer() {
        // initialize RingBuffer size datum, and initialize cache
        int bufferSize = ((int) this.calculateOneSecondTotalIds());
        this.ringBuffer = new RingBuffer(bufferSize, this.paddingFactor);
        log.info("RingBuffer初始化完成，缓冲区大小:{}, 填充因子:{}", bufferSize, this.paddingFactor);

        boolean usingSchedule = (scheduleInterval != null);
        // The executor gets this generator's nextIdsForOneSecond as its ID source, plus the loader
        // used later for the collision buffer.
        this.bufferPaddingExecutor = new RingBufferPaddingExecutor(this.ringBuffer,
                this::nextIdsForOneSecond, this.collisionBufferLoader);
        if (usingSchedule) {
            this.bufferPaddingExecutor.setScheduleInterval(this.scheduleInterval);
        }
        log.info("BufferPaddingExecutor初始化完成. 使用 schdule:{}, interval:{}", usingSchedule, this.scheduleInterval);

        ringBuffer.setBufferPaddingExecutor(this.bufferPaddingExecutor);

        // Handlers are installed before the first padding so any rejection during that fill
        // already reaches them.
        if( this.rejectedPutBufferHandler != null ) {
            ringBuffer.setRejectedPutHandler(this.rejectedPutBufferHandler);
        }
        if( this.rejectedTakeBufferHandler != null) {
            ringBuffer.setRejectedTakeHandler(this.rejectedTakeBufferHandler);
        }

        // fill in all slots of the RingBuffer
        this.bufferPaddingExecutor.paddingBuffer();
        // load the collision buffer
        this.bufferPaddingExecutor.loadCollisionBuffer(this.collisionBufferLoader, this);

        // start the schedule Task
        this.bufferPaddingExecutor.start(this);
    }

    public CollisionBuffer getCollisionBuffer() {
        return collisionBuffer;
    }

    public void setCollisionBuffer(CollisionBuffer collisionBuffer) {
        this.collisionBuffer = collisionBuffer;
    }

    public void setRejectedPutBufferHandler(RejectedPutRingBufferHandler rejectedPutBufferHandler) {
        Assert.notNull(rejectedPutBufferHandler,"RejectedPutRingBufferHandler 不允许为null.");
        this.rejectedPutBufferHandler = rejectedPutBufferHandler;
    }
    public void setRejectedTakeBufferHandler(RejectedTakeRingBufferHandler rejectedTakeBufferHandler ){
        Assert.notNull(rejectedTakeBufferHandler, "RejectedTakeRingBufferHandler 不允许为null.");
        this.rejectedTakeBufferHandler = rejectedTakeBufferHandler;
    }
    /**
     * A primitive argument means the interval can't become null here; zero or negative values fail
     * the assertion and keep the previous value.
     */
    public void setScheduleInterval(long scheduleInterval){
        Assert.isTrue(scheduleInterval > 0, "Schedule interval必须为正数!");
        this.scheduleInterval = scheduleInterval;
    }
}
