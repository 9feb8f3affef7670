package com.rentedex.ctp.util.uuidlong.buffer;

import com.rentedex.ctp.util.uuidlong.worker.ResolvedCollisionUUIDLongGenerator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 填充RingBuffer：按秒向 BufferedIdProvider 取下一秒的全部ID写入缓冲区（直到写满）；
 * 定时任务按间隔补充缓冲区并重新加载碰撞缓冲区。
 */
public class RingBufferPaddingExecutor {
    private static final Logger log = LoggerFactory.getLogger(RingBufferPaddingExecutor.class);

    private final RingBuffer ringBuffer;
    private final BufferedIdProvider idProvider;
    private final CollisionBufferLoader collisionBufferLoader;
    private final AtomicBoolean running = new AtomicBoolean(false);
    /** 最后一次取ID所用的秒（毫秒值） */
    private final AtomicLong lastSecond = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private final ExecutorService paddingExecutor = Executors.newSingleThreadExecutor(r -> daemon(r, "RingBuffer-Padding"));
    private ScheduledExecutorService scheduler;
    private long scheduleInterval = RingBuffer.DEFAULT_SCHEDULE_INTERVAL;

    public RingBufferPaddingExecutor(RingBuffer ringBuffer, BufferedIdProvider idProvider, CollisionBufferLoader collisionBufferLoader) {
        this.ringBuffer = ringBuffer;
        this.idProvider = idProvider;
        this.collisionBufferLoader = collisionBufferLoader;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** 异步补充缓冲区 */
    public void asyncPadding() {
        paddingExecutor.submit(this::paddingBuffer);
    }

    /** 补充缓冲区直到写满 */
    public void paddingBuffer() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        try {
            boolean full = false;
            while (!full) {
                List<Long> ids = idProvider.provide(lastSecond.addAndGet(1000));
                for (Long id : ids) {
                    if (!ringBuffer.put(id)) {
                        full = true;
                        break;
                    }
                }
            }
        } finally {
            running.set(false);
        }
        log.debug("RingBuffer填充完成: {}", ringBuffer);
    }

    /** 加载当前一小时内的碰撞记录 */
    public void loadCollisionBuffer(CollisionBufferLoader loader, ResolvedCollisionUUIDLongGenerator generator) {
        if (loader != null) {
            loader.loadData(generator);
        }
    }

    /** 启动定时任务：补充缓冲区并重新加载碰撞缓冲区 */
    public void start(ResolvedCollisionUUIDLongGenerator generator) {
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "RingBuffer-Schedule"));
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                paddingBuffer();
                loadCollisionBuffer(collisionBufferLoader, generator);
            } catch (RuntimeException e) {
                log.error("RingBuffer定时任务失败", e);
            }
        }, scheduleInterval, scheduleInterval, TimeUnit.SECONDS);
    }

    public void shutdown() {
        paddingExecutor.shutdownNow();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    public void setScheduleInterval(long scheduleInterval) {
        this.scheduleInterval = scheduleInterval;
    }
}
