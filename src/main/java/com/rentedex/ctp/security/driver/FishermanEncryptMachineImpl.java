/*
 * Checks whether the JCE provider named by JCE can compute an SM3 digest and reports that as the
 * connection state; id returns that same provider name.
 */
package com.rentedex.ctp.security.driver;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public class FishermanEncryptMachineImpl implements EncryptMachineDriver {
    private static Log LOGGER = CtpLogFactory.getLog(FishermanEncryptMachineImpl.class);

    /**
     * Fixed input for the digest; only whether hashing succeeds matters, and the Base64 output is
     * only logged at debug level.
     */
    private static final String MOCK_STRING = "FishermanJCE";

    private static final String JCE = "FishermanJCE";

    @Override
    public String supplierName() {
        return "系统检测到当前加密机为渔翁厂商，5.3加密机";
    }

    @Override
    public boolean connect() {
        try {
            // The digest runs on the common ForkJoinPool and the caller waits at most five
            // seconds; a timeout or any other exception from get lands in the outer catch and
            // yields false.
            return CompletableFuture
                .supplyAsync(() -> {
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("SM3", JCE);
                        messageDigest.update(MOCK_STRING.getBytes(StandardCharsets.UTF_8));
                        byte[] output = messageDigest.digest();
                        LOGGER.debug(Base64.getEncoder().encodeToString(output));
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("encrypt machine connect failed", e);
                        return false;
                    }
                })
                .get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("encrypt machine connect timeout", e);
            return false;
        }
    }

    @Override
    public String id() {
        return JCE;
    }
}
