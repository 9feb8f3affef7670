package com.rentedex.ctp.util.uuidlong.buffer;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 预生成ID的环形缓冲区：put 由填充执行器写入，take 取出；可用ID低于 paddingFactor% 时异步补充。
 * 大小须为2的幂，不足时向上取整。
 */
public class RingBuffer {
    private static final Logger log = LoggerFactory.getLogger(RingBuffer.class);

    /** 定时补充的默认间隔（秒） */
    public static final long DEFAULT_SCHEDULE_INTERVAL = 5 * 60L;

    private final int bufferSize;
    private final long indexMask;
    private final long[] slots;
    private final boolean[] filled;
    private final int paddingThreshold;

    /** 最后写入的位置 */
    private final AtomicLong tail = new AtomicLong(-1);
    /** 最后取出的位置 */
    private final AtomicLong cursor = new AtomicLong(-1);

    private RejectedPutRingBufferHandler rejectedPutHandler = (ringBuffer, uid) -> log.warn("Rejected putting buffer for uid:{}", uid);
    private RejectedTakeRingBufferHandler rejectedTakeHandler = ringBuffer -> {
        throw new IllegalStateException("Rejected take buffer: " + ringBuffer);
    };
    private RingBufferPaddingExecutor bufferPaddingExecutor;

    public RingBuffer(int bufferSize, int paddingFactor) {
        if (bufferSize <= 0 || paddingFactor <= 0 || paddingFactor >= 100) {
            throw new IllegalArgumentException("bufferSize must be positive and paddingFactor in (0, 100)");
        }
        int size = Integer.highestOneBit(bufferSize);
        if (size < bufferSize) {
            size <<= 1;
        }
        this.bufferSize = size;
        this.indexMask = size - 1;
        this.slots = new long[size];
        this.filled = new boolean[size];
        this.paddingThreshold = size * paddingFactor / 100;
    }

    /** 写入一个ID，缓冲区已满时交给拒绝处理并返回false */
    public synchronized boolean put(long uid) {
        long currentTail = tail.get();
        if (currentTail - cursor.get() == bufferSize - 1) {
            rejectedPutHandler.rejectPutBuffer(this, uid);
            return false;
        }
        int index = (int) ((currentTail + 1) & indexMask);
        slots[index] = uid;
        filled[index] = true;
        tail.incrementAndGet();
        return true;
    }

    /** 取出一个ID；剩余量低于阈值时触发异步补充，已空时交给拒绝处理 */
    public synchronized long take() {
        long currentCursor = cursor.get();
        if (tail.get() - currentCursor - 1 < paddingThreshold && bufferPaddingExecutor != null) {
            bufferPaddingExecutor.asyncPadding();
        }
        if (currentCursor == tail.get()) {
            rejectedTakeHandler.rejectTakeBuffer(this);
            throw new IllegalStateException("RingBuffer is empty");
        }
        int index = (int) ((currentCursor + 1) & indexMask);
        long uid = slots[index];
        filled[index] = false;
        cursor.incrementAndGet();
        return uid;
    }

    public long getTail() {
        return tail.get();
    }

    public long getCursor() {
        return cursor.get();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferPaddingExecutor(RingBufferPaddingExecutor bufferPaddingExecutor) {
        this.bufferPaddingExecutor = bufferPaddingExecutor;
    }

    public void setRejectedPutHandler(RejectedPutRingBufferHandler rejectedPutHandler) {
        this.rejectedPutHandler = rejectedPutHandler;
    }

    public void setRejectedTakeHandler(RejectedTakeRingBufferHandler rejectedTakeHandler) {
        this.rejectedTakeHandler = rejectedTakeHandler;
    }

    @Override
    public String toString() {
        return "RingBuffer [bufferSize=" + bufferSize + ", tail=" + tail + ", cursor=" + cursor
                + ", paddingThreshold=" + paddingThreshold + "]";
    }
}
