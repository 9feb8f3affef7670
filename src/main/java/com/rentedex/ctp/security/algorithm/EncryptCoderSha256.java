/*
 * Builds SHA-256 signatures as Base64 of the SYS_SHA256 header mark plus the 32-byte digest, with
 * an optional seed mixed in. Verification recomputes the signature and compares the strings with
 * Guava's Objects.equal. A fresh MessageDigest is taken on each call, so the class keeps no
 * mutable state.
 */
package com.rentedex.ctp.security.algorithm;

import com.google.common.base.Objects;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;
import com.rentedex.ctp.util.Strings;

import java.security.MessageDigest;
import java.util.Base64;

import org.apache.commons.logging.Log;

/**
 * <pre>
 * <p>
 * Description: sha256 算法实现
 * </pre>
 */
public class EncryptCoderSha256 extends AbstractEncryptCoder {

    private static final Log LOG = CtpLogFactory.getLog(EncryptCoderSha256.class);
    private static final String ALGORITHM = "SHA-256";

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SYS_SHA256.getValue());
    }

    @Override
    public String signature(byte[] data) throws CoderException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(EncryptCoderSha256.ALGORITHM);
            messageDigest.update(data);
            byte[] output = messageDigest.digest();
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), output));
        } catch (Exception e) {
            LOG.error("", e);
            throw new CoderException(String.format("use MessageDigest[%s] signature failed!", EncryptCoderSha256.ALGORITHM));
        }
    }

    @Override
    public boolean signatureCheck(byte[] plaintext, String signature) throws CoderException {
        String current = signature(plaintext);
        // current is never null here, since signature either returns an encoded string or throws,
        // so a null signature never matches.
        return Objects.equal(signature, current);
    }

    @Override
    public String signature(String data, String seed) throws CoderException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(EncryptCoderSha256.ALGORITHM);
            if (Strings.isNotBlank(seed)) {
                // digest resets the MessageDigest, so the seed's hash is fed back in as a prefix;
                // the result is SHA-256(SHA-256(seed) + data), e.g. seed "k" and data "v" hash the
                // 32 bytes of SHA-256("k") followed by the bytes of "v".
                byte[] seedBytes = messageDigest.digest(str2Bytes(seed));
                messageDigest.update(seedBytes);
            }

            // digest(bytes) appends the data and then finalizes; with a blank seed this gives the
            // same string as signature(str2Bytes(data)).
            byte[] output = messageDigest.digest(str2Bytes(data));
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), output));
        } catch (Exception e) {
            LOG.error("", e);
            throw new CoderException(String.format("use MessageDigest[%s] signature failed!", EncryptCoderSha256.ALGORITHM));
        }
    }


    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        String current = signature(data, seed);
        return Objects.equal(signature, current);
    }
}
