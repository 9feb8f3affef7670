package com.rentedex.ctp.util.uuidlong.buffer;

import java.util.List;

/**
 * Buffered Id Provider
 *
 */
@FunctionalInterface
public interface BufferedIdProvider {

    /**
     * Provide a list of ids
     */
    List<Long> provide(long lastSecond);
}
