/*
 * Produces SM3 digests and HMAC-SM3 values through the SwxaJCE provider, returning Base64 of the
 * SAN_SM3 header mark followed by the raw result. Checks recompute the value and compare strings,
 * so verification relies on the same header and encoding. Any provider failure calls
 * AlgorithmHystrix.fuse with this instance before a CoderException is thrown. On success the
 * elapsed time is logged at info level.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.AlgorithmHystrix;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;
import com.rentedex.ctp.util.Strings;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;

/**
 *
 * <pre>
 *
 *      Description: 三未信安国密sm3算法
 *
 * </pre>
 */
public class EncryptCoderSansecSM3Impl extends AbstractEncryptCoder {

    /**
     * Provider name passed to every getInstance call; both the digest and the MAC need it
     * registered.
     */
    private final static String JCE = "SwxaJCE";
    private static Log LOG = CtpLogFactory.getLog(EncryptCoderSansecSM3Impl.class);

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SAN_SM3.getValue());
    }

    @Override
    public String signature(byte[] data) throws CoderException {
        try {
            long used = System.currentTimeMillis();
            MessageDigest messageDigest = MessageDigest.getInstance("SM3", JCE);
            messageDigest.update(data);
            byte[] output = messageDigest.digest();
            byte[] headerMark = getHeaderMark();
            LOG.info("sansec use time:" + (System.currentTimeMillis() - used));
            return Base64.getEncoder().encodeToString(mergeBytes(headerMark, output));
        } catch (Exception e) {
            LOG.error(e);
            AlgorithmHystrix.fuse(this);
            throw new CoderException("use MessageDigest signature failed!");
        }
    }

    @Override
    public boolean signatureCheck(byte[] data, String signature) throws CoderException {
        // There is no separate verify path: the signature is rebuilt and compared as a string, so
        // a value from the seeded overload will not match here.
        String current = signature(data);
        return Strings.equals(signature, current);
    }

    @Override
    public String signature(String data, String seed) throws CoderException {
        // A blank seed falls back to the unkeyed digest, so signature(d, "") equals
        // signature(str2Bytes(d)).
        if (Strings.isBlank(seed)) {
            return signature(str2Bytes(data));
        }

        try {
            long used = System.currentTimeMillis();
            // The seed's bytes become the MAC key.
            SecretKey secretKey = new SecretKeySpec(str2Bytes(seed), "HmacMD5");
            Mac mac = Mac.getInstance("HMACSM3", JCE);
            mac.init(secretKey);
            mac.update(str2Bytes(data));
            byte[] output = mac.doFinal();
            LOG.info("sansec use time:" + (System.currentTimeMillis() - used));
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), output));
        } catch (Exception e) {
            LOG.error(e);
            AlgorithmHystrix.fuse(this);
            throw new CoderException("use Mac signature failed!");
        }
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        String current = signature(data, seed);
        return Strings.equals(signature, current);
    }
}
