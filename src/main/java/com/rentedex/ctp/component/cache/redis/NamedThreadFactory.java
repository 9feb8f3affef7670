package com.rentedex.ctp.component.cache.redis;

/**
 * The thread factory of the cache layer's listeners: the same as
 * com.rentedex.ctp.util.concurrent.NamedThreadFactory, under the name its callers import.
 */
public class NamedThreadFactory extends com.rentedex.ctp.util.concurrent.NamedThreadFactory {
    public NamedThreadFactory(String prefix) {
        super(prefix);
    }
}
