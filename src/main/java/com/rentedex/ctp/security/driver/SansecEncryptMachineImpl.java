/*
 * Treats the ability of the SwxaJCE provider to compute an SM3 digest as the hardware connection
 * check, using the same flow as the Fisherman driver but a different provider name and input.
 */
package com.rentedex.ctp.security.driver;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * 三未信安：sjj1012-A 型号密码模块硬件
 */
public class SansecEncryptMachineImpl implements EncryptMachineDriver {
    private static Log LOGGER = CtpLogFactory.getLog(SansecEncryptMachineImpl.class);

    private static final String MOCK_STRING = "sansecJCE";

    private static final String JCE = "SwxaJCE";

    @Override
    public String supplierName() {
        return "系统检测到当前加密机为三未信安厂商，sjj1012-A加密机";
    }

    @Override
    public boolean connect() {
        try {
            // get caps the wait at five seconds; on a timeout the outer catch logs the failure and
            // returns false.
            return CompletableFuture
                .supplyAsync(() -> {
                    try {
                        // Throws NoSuchProviderException when no provider named SwxaJCE is
                        // registered, and NoSuchAlgorithmException when that provider lacks SM3;
                        // both are caught below and turn the result into false.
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
        return MOCK_STRING;
    }
}
