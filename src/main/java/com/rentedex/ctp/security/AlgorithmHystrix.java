/*
 * A per-class circuit breaker for encryption coders, keyed by the coder's canonical class name.
 * Each call to fuse records a failure. Once more than 10 failures fall inside a five-minute watch
 * window, the breaker trips. From then on, check hands out EMPTY_CODER's coder instead of the real
 * one until five minutes after the last counted failure.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class AlgorithmHystrix {
    private static final int TIMES = 10;
    /**
     * Both durations are 300000 ms, which is five minutes.
     */
    private static final int LAST_TIME = 5 * 60 * 1000;
    private static final int REVIVAL_TIME = 5 * 60 * 1000;
    private static final Log LOGGER = CtpLogFactory.getLog(AlgorithmHystrix.class);
    private static final Map<String, Hystrix> HYSTRIX_MAP = new ConcurrentHashMap<>();

    public static AbstractEncryptCoder check(AbstractEncryptCoder abstractEncryptCoder) throws CoderException {
        String canonicalName = abstractEncryptCoder.getClass().getCanonicalName();
        // A class with no recorded failure, or whose breaker is not tripped, gets back the coder
        // it passed in.
        if (HYSTRIX_MAP.containsKey(canonicalName)) {
            Hystrix hystrix = HYSTRIX_MAP.get(canonicalName);
            if (hystrix.isFuse()) {
                return EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
            }
        }
        return abstractEncryptCoder;
    }

    public static void fuse(AbstractEncryptCoder abstractEncryptCoder) {
        String canonicalName = abstractEncryptCoder.getClass().getCanonicalName();
        Hystrix existing = HYSTRIX_MAP.get(canonicalName);
        // putIfAbsent settles a race between two first failures. The winner's new Hystrix already
        // counts one failure through its constructor, and the loser records its failure on the
        // winner's entry.
        if (existing != null) {
            existing.fuse();
        } else {
            Hystrix hystrix = new Hystrix();
            existing = HYSTRIX_MAP.putIfAbsent(canonicalName, hystrix);
            if (existing != null) {
                existing.fuse();
            }
        }
    }

    private static class Hystrix {
        private Integer callbackTimes;
        private Integer totalTimes;
        private Long endWatchTime;
        private Long revivalTime;
        private Boolean isFuse;

        public Integer getCallbackTimes() {
            return callbackTimes;
        }

        public Integer getTotalTimes() {
            return totalTimes;
        }

        public Long getEndWatchTime() {
            return endWatchTime;
        }

        public Long getRevivalTime() {
            return revivalTime;
        }

        public Boolean getFuse() {
            return isFuse;
        }

        public Hystrix() {
            reset();
        }

        /**
         * Starts a new watch window with one failure counted and the breaker closed.
         */
        public void reset() {
            this.callbackTimes = 1;
            this.totalTimes = 1;
            this.endWatchTime = System.currentTimeMillis() + LAST_TIME;
            this.revivalTime = 0L;
            this.isFuse = false;
        }

        public synchronized void fuse() {
            long currentTimeMillis = System.currentTimeMillis();
            // For example, creation counts 1, and ten more failures within five minutes reach 11,
            // which exceeds 10 and trips the breaker. Each further failure in the window pushes
            // revival five minutes out. A failure reported after the window ends resets the count
            // to one, which also clears a trip.
            if (currentTimeMillis < this.endWatchTime) {
                this.callbackTimes++;
                this.totalTimes++;
                if (this.callbackTimes > TIMES) {
                    this.revivalTime = System.currentTimeMillis() + REVIVAL_TIME;
                    this.isFuse = true;
                    LOGGER.error("fuse triggered，obj is：" + JSONUtil.toJSONString(this));
                }
            } else {
                reset();
            }
        }

        public boolean isFuse() {
            // The untripped path returns without locking. Once the breaker is tripped, the first
            // check after revivalTime resets it and returns false.
            if (this.isFuse) {
                synchronized (this) {
                    this.totalTimes++;
                    if (this.revivalTime < System.currentTimeMillis()) {
                        reset();
                        LOGGER.info("fuse revival，obj is：" + JSONUtil.toJSONString(this));
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }
}
