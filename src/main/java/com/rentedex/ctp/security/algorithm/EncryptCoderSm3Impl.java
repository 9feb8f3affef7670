/*
 * Computes SM3 signatures through a MessageEncoder bound to SM3 from the Bouncy Castle provider
 * named BC, shared by all instances. The first constructor that finds the encoder null creates it.
 * A missing algorithm or provider is only logged, after which signature and signatureCheck throw
 * CoderException.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.MessageEncoder;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Objects;

import org.apache.commons.logging.Log;

/**
 *
 * <pre>
 *
 *      Description: sm3 算法实现
 *
 * </pre>
 */
public class EncryptCoderSm3Impl extends AbstractEncryptCoder {
    private static MessageEncoder MESSAGE_ENCODER;
    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderSm3Impl.class);
    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_SM3.getValue());
    }

    @Override
    public String signature(String data, String seed) throws CoderException {
        // Seed is passed first and data second, the same order the SHA-1 coder uses.
        return getMessageEncoder().encode(seed, data);
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        // Verification recomputes the value; Objects.equals treats two nulls as equal.
        return Objects.equals(signature, signature(data, seed));
    }

    private MessageEncoder getMessageEncoder() throws CoderException {
        if (Objects.isNull(MESSAGE_ENCODER)) {
            throw new CoderException("init sm3 algorithm failed!");
        }
        return MESSAGE_ENCODER;
    }

    public EncryptCoderSm3Impl() {
        if (Objects.isNull(MESSAGE_ENCODER)) {
            try {
                MESSAGE_ENCODER = new MessageEncoder("SM3", "BC");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                LOGGER.error(e);
            }
        }
    }
}
