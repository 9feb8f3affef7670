/*
 * Computes SHA-1 based signatures by delegating to a MessageEncoder shared by all instances, and
 * verifies by recomputing and comparing with Objects.equals. The first constructor that finds the
 * encoder null creates it. If creation fails the error is only logged, and every later signature
 * call throws CoderException.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.MessageEncoder;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.commons.logging.Log;

/**
 * <pre>
 *
 *      Description: sha1 算法实现
 *
 * </pre>
 */
public class EncryptCoderSha1Impl extends AbstractEncryptCoder {
    private static MessageEncoder MESSAGE_ENCODER;
    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderSha1Impl.class);

    @Override
    public String signature(String data, String seed) throws CoderException {
       // Arguments go to encode in the order seed, then data.
       return getMessageEncoder().encode(seed, data);
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        // Objects.equals is null-safe, so a null signature matches only a null result.
        return Objects.equals(signature, signature(data, seed));
    }

    @Override
    public byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_SHA1.getValue());
    }

    private MessageEncoder getMessageEncoder() throws CoderException {
        if (Objects.isNull(MESSAGE_ENCODER)) {
            throw new CoderException("init SHA-1 algorithm failed!");
        }
        return MESSAGE_ENCODER;
    }

    public EncryptCoderSha1Impl() {
        if (Objects.isNull(MESSAGE_ENCODER)) {
            try {
                MESSAGE_ENCODER = new MessageEncoder();
            } catch (NoSuchAlgorithmException e) {
                LOGGER.error(e);
            }
        }
    }
}
