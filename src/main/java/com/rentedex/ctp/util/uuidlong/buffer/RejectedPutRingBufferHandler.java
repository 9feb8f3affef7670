package com.rentedex.ctp.util.uuidlong.buffer;

/**
 * Rejected put handler for RingBuffer
 *
 */
@FunctionalInterface
public interface RejectedPutRingBufferHandler {

    /**
     * Reject put buffer callback
     * 
     * @param ringBuffer
     * @param uid
     */
    void rejectPutBuffer(RingBuffer ringBuffer, long uid);
}
