/*
 * Encrypts and decrypts with SM4 from the SwxaJCE provider, using a key generated on first use and
 * cached in the instance. Byte output is the SAN_SM4 header mark followed by the ciphertext, and
 * decryption strips that mark first. The String methods wrap the byte methods with Base64 and
 * str2Bytes/bytes2Str. Provider failures call AlgorithmHystrix.fuse with this instance and are
 * rethrown as CoderException.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.AlgorithmHystrix;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;

import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.logging.Log;

/**
 *
 * <pre>
 *
 *      Description: 三未信安国密sm4算法实现
 *
 * </pre>
 */
public class EncryptCoderSansecSM4Impl extends AbstractEncryptCoder {

    private final static String JCE = "SwxaJCE";
    private static Log LOG = CtpLogFactory.getLog(EncryptCoderSansecSM4Impl.class);
    private static final int KEY_ID = 10;
    private static final String ALG = "SM4";
    /**
     * Per-instance key, null until getKey first runs; two instances each hold a separately
     * generated key.
     */
    private SecretKey key;

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.SAN_SM4.getValue());
    }

    @Override
    public byte[] encrypt(byte[] plaintext) throws CoderException {
        try {
            long used = System.currentTimeMillis();
            // A new Cipher is obtained per call, so no cipher state is shared between calls; the
            // key may be generated during this call if none exists yet.
            Cipher cipher = Cipher.getInstance(ALG, JCE);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] output = cipher.doFinal(plaintext);
            if (LOG.isDebugEnabled()) {
                LOG.debug("sansec use time:" + (System.currentTimeMillis() - used));
            }
            // The header mark goes in front of the ciphertext so decrypt can strip it with
            // removeHeader.
            return mergeBytes(getHeaderMark(), output);
        } catch (Exception e) {
            LOG.error("",e);
            AlgorithmHystrix.fuse(this);
            throw new CoderException("use sm4 encrypt failed!");
        }

    }

    @Override
    public String encrypt(String data) throws CoderException {
        // The result is Base64(headerMark + ciphertext), because encrypt(byte[]) has already added
        // the mark.
        byte[] encrypt = encrypt(str2Bytes(data));
        return Base64.getEncoder().encodeToString(encrypt);
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) throws CoderException {
        try {
            long used = System.currentTimeMillis();
            // The mark is removed before the Cipher sees the bytes, so decrypt(encrypt(x)) returns
            // x under the same instance key.
            ciphertext = removeHeader(ciphertext);
            Cipher cipher = Cipher.getInstance(ALG, JCE);
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            byte[] doFinal = cipher.doFinal(ciphertext);
            if (LOG.isDebugEnabled()) {
                LOG.debug("sansec use time:" + (System.currentTimeMillis() - used));
            }
            return doFinal;
        } catch (Exception e) {
            LOG.error("",e);
            AlgorithmHystrix.fuse(this);
            throw new CoderException("use sm4 decrypt failed!");
        }
    }

    @Override
    public String decrypt(String ciphertext) throws CoderException {
        // Base64 decoding sits outside any try, so malformed input throws IllegalArgumentException
        // directly and does not fuse the algorithm.
        byte[] decode = Base64.getDecoder().decode(ciphertext);
        byte[] decrypt = decrypt(decode);
        String s = bytes2Str(decrypt);
        if (LOG.isDebugEnabled()) {
            LOG.debug("sensec decrypt str length is:" + s.length());
        }
        return s;
    }

    private SecretKey getKey() throws CoderException {
        // Double-checked: the unlocked test skips the lock once a key exists, and the second test
        // under the instance lock stops two threads from generating two keys.
        if (Objects.isNull(key)) {
            synchronized (this) {
                if (Objects.isNull(key)) {
                    try {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALG, JCE);
                        // A failure here is logged and wrapped and leaves key null, so the next
                        // call tries to generate again.
                        keyGenerator.init(655360);
                        key = keyGenerator.generateKey();
                    } catch (Exception e) {
                        LOG.error("sansec sm4 algorithm failed!", e);
                        throw new CoderException(e);
                    }
                }
            }
        }
        return key;
    }

    public EncryptCoderSansecSM4Impl() throws CoderException {}
}
