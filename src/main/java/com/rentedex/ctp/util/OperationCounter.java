/*
 * Admits an operation while a counter stays below the configured maximum. start and end move that
 * counter up and down around each operation.
 */
package com.rentedex.ctp.util;

/**
 * <p>
 * 限制最大并发数
 */
public class OperationCounter implements OperationControllable {
    private final Counter counter;
    private long maxSize =10;

    public OperationCounter(long max) {
        counter = new Counter(max);
        maxSize=max;
    }

    @Override
    public boolean check() {
        // With max 10 and a count of 10, the operation is reported full and check returns false.
        boolean isFull=counter.count() >= maxSize;
        return !isFull;
    }

    @Override
    public void start() {
        counter.increase();
    }

    @Override
    public void end() {
        counter.decrease();
    }
}
