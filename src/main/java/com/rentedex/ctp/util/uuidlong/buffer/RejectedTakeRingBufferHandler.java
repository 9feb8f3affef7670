package com.rentedex.ctp.util.uuidlong.buffer;

/**
 * Rejected take handler for RingBuffer
 *
 */
@FunctionalInterface
public interface RejectedTakeRingBufferHandler {

    /**
     * Reject take buffer callback
     * 
     * @param ringBuffer
     */
    void rejectTakeBuffer(RingBuffer ringBuffer);
}
